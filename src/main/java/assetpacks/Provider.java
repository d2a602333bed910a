/*
 * Single-method source of values of type T, used as DelegatingSupplier's delegate type.
 */
package assetpacks;

public interface Provider<T> {
    T get();
}

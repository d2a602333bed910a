/*
 * Provider whose delegate is assigned after construction; get forwards to it and throws
 * IllegalStateException while delegate is null.
 */
package assetpacks;

public final class DelegatingSupplier<T> implements Provider<T> {
    public Provider<T> delegate;

    public DelegatingSupplier() {
    }

    @Override
    public final T get() {
        if (this.delegate != null) {
            return this.delegate.get();
        }
        throw new IllegalStateException();
    }
}

/*
 * Tells the caller whether a call that returns nothing succeeded or why it failed.
 */
package app.brivotra.callback;

/**
 * Result of an account call that returns no data (reset, change password, removing an activation).
 */
public interface ActionCallback {
    void onSuccess();

    void onError(Throwable t);
}

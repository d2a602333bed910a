/*
 * Three outcomes: the activation is still valid, with its data; it was deactivated; or the check
 * itself failed.
 */
package app.brivotra.callback;

import app.license.CheckActivation;

/**
 * Result of checking the stored activation with the server.
 */
public interface CheckActivationCallback {
    void onValid(CheckActivation activation);

    void onDeactivated();

    void onError(Throwable t);
}

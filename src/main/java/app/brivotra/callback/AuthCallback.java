/*
 * Delivers either the UserDetail the call produced or the Throwable it failed with.
 */
package app.brivotra.callback;

import app.license.UserDetail;

/**
 * Result of login, register and loading the user details.
 */
public interface AuthCallback {
    void onSuccess(UserDetail userDetail);

    void onError(Throwable t);
}

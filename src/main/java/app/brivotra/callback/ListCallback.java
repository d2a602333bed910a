/*
 * Delivers the loaded License objects as an ArrayList, or the Throwable the request failed with.
 */
package app.brivotra.callback;

import java.util.ArrayList;

import app.license.License;

/**
 * Result of loading the account's licenses.
 */
public interface ListCallback {
    void onSuccess(ArrayList<License> licenses);

    void onError(Throwable t);
}

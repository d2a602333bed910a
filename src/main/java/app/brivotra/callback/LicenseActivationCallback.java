/*
 * Receives the CheckActivation of a newly activated license, or the Throwable that stopped the
 * activation.
 */
package app.brivotra.callback;

import app.license.CheckActivation;

/**
 * Result of activating a license key on this device.
 */
public interface LicenseActivationCallback {
    void onActivated(CheckActivation activation);

    void onError(Throwable t);
}

package app.brivotra.ui;

import android.content.DialogInterface;

import com.renneza.module.myps.activity.MYPSActivate;

import app.license.License;

/**
 * Confirms activating the chosen license key on the current device.
 */
public final class ActivationConfirmClick implements DialogInterface.OnClickListener {
    public final License activation;
    public final LicenseAdapter handler;

    public ActivationConfirmClick(LicenseAdapter handler, License activation) {
        this.handler = handler;
        this.activation = activation;
    }

    /**
     * The handler's listener is assumed to be the MYPSActivate screen; any other listener throws
     * ClassCastException.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((MYPSActivate) this.handler.listener).activateKey(this.activation.getShortKey(), false);
    }
}

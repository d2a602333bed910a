package app.brivotra.ui;

import android.content.DialogInterface;

import com.renneza.module.myps.activity.MYPSActivate;

import app.license.License;

/**
 * Confirms activating the chosen license key on the current device.
 */
public final class ActivationConfirmClick implements DialogInterface.OnClickListener {
    public final License license;
    public final LicenseAdapter adapter;

    public ActivationConfirmClick(LicenseAdapter adapter, License license) {
        this.adapter = adapter;
        this.license = license;
    }

    /**
     * The adapter's listener is assumed to be the MYPSActivate screen; any other listener throws
     * ClassCastException.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ((MYPSActivate) this.adapter.listener).activateKey(this.license.getShortKey(), false);
    }
}

/*
 * Reports a failed license activation by dismissing the progress dialog and then showing at most
 * one toast, chosen from the exception message.
 */
package com.renneza.module.myps.activity;

import com.renneza.spywaredetector.R;

import app.brivotra.dialog.ProgressDialog;
import app.scan.service.ActivityUtils.Utility;

public class ActivationErrorHandler {

    public final MYPSActivate owner;
    public final ProgressDialog dialog;
    public final String shortKey;

    public ActivationErrorHandler(MYPSActivate owner, ProgressDialog dialog, String shortKey) {
        this.owner = owner;
        this.dialog = dialog;
        this.shortKey = shortKey;
    }

    public void onError(Throwable e) {
        // A failure while dismissing is swallowed, so the toast below is still shown.
        try {
            dialog.dismiss();
        } catch (Throwable ignored) {
        }
        String msg = e.getMessage();
        // A null message shows no toast at all. A message containing the not-found text puts the
        // key, upper-cased, into the toast. Any other message shows the generic error.
        if (msg != null) {
            if (msg.contains("License not found!")) {
                Utility.ToastUtility.show(owner, String.format(owner.getString(R.string.myps_license_not_found), shortKey.toUpperCase()));
            } else Utility.ToastUtility.show(owner, owner.getString(R.string.myps_error));
        }
    }
}

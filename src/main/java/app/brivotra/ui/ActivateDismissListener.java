/*
 * Closes the activation screen when its dialog is dismissed, through the activity held by the
 * given ActivationCallback. It sets RESULT_OK with an intent for MYPSMain, and RESULT_OK is the
 * code ReloadOnResultCallback checks before refreshing.
 */
package app.brivotra.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.module.myps.activity.MYPSActivate;
import com.renneza.module.myps.activity.MYPSMain;

public final class ActivateDismissListener implements DialogInterface.OnDismissListener {
    private final MYPSActivate.ActivationCallback callback;

    public ActivateDismissListener(MYPSActivate.ActivationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        callback.activity.setResult(Activity.RESULT_OK, new Intent(callback.activity, MYPSMain.class));
        callback.activity.closeActivity(true);
    }
}

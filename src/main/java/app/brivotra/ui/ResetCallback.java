/*
 * Handles the result of a password recovery request on the reset screen, dismissing the progress
 * dialog in both outcomes and ignoring any failure from that call. Success shows a confirmation
 * dialog telling the user to check for the recovery message, with a single OK button that takes no
 * further action. Failure shows a generic error toast, and the screen stays open either way.
 */
package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSReset;
import com.renneza.spywaredetector.R;

import app.brivotra.callback.ActionCallback;
import app.brivotra.dialog.ConfirmDialog;
import app.scan.service.ActivityUtils.DialogUtil;
import app.brivotra.dialog.ProgressDialog;

public class ResetCallback implements ActionCallback {
    private final MYPSReset activity;
    private final ProgressDialog loading;

    public ResetCallback(MYPSReset activity, ProgressDialog loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void onSuccess() {
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(activity.getString(R.string.myps_pass_recovery_sent));
        dialog.setMessage(activity.getString(R.string.myps_pass_recovery_check));
        dialog.setPositiveButton(activity.getString(R.string.myps_ok), null);
        dialog.show();
    }

    @Override
    public void onError(Throwable t) {
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }

        DialogUtil.ToastUtil.show(activity, activity.getString(R.string.myps_error));
    }
}

/*
 * Handles the result of a password change request started by ChangePassClickListener, and both
 * outcomes first dismiss the progress dialog. Success replaces any pending toast with a
 * confirmation and closes the screen. Failure shows a dialog when the server reports a wrong
 * current password and a generic error toast otherwise.
 */
package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSChangePass;
import com.renneza.spywaredetector.R;

import app.brivotra.callback.ActionCallback;
import app.brivotra.dialog.ConfirmDialog;
import app.scan.service.ActivityUtils.DialogUtil;
import app.brivotra.dialog.ProgressDialog;

public class ChangePassCallback implements ActionCallback {
    private final MYPSChangePass activity;
    private final ProgressDialog loading;

    public ChangePassCallback(MYPSChangePass activity, ProgressDialog loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void onSuccess() {
        // Any Throwable from dismiss is swallowed so the toast and close still run.
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }
        DialogUtil.ToastUtil.cancel();
        DialogUtil.ToastUtil.make(activity, activity.getString(R.string.myps_pass_changed), false).show();
        activity.closeActivity(true);
    }

    @Override
    public void onError(Throwable t) {
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }

        // Detection depends on this exact message text; a null message or any other text falls to
        // the generic toast.
        if (t.getMessage() != null && t.getMessage().contains("Your 'Existing Password' did not match the one on record")) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle(activity.getString(R.string.myps_pass_reset_failed));
            dialog.setMessage(activity.getString(R.string.myps_pass_reset_failed_message));
            dialog.setPositiveButton(activity.getString(R.string.myps_ok), null);
            dialog.show();
        } else {
            DialogUtil.ToastUtil.show(activity, activity.getString(R.string.myps_error));
        }
    }
}

/*
 * Handles the login result for MYPSLogin, and both outcomes first dismiss the progress dialog,
 * swallowing any failure from that call. Failure shows a login error toast and leaves the user on
 * the form. Success opens MYPSMain and closes the login screen.
 */
package app.brivotra.ui;

import android.content.Intent;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.spywaredetector.R;

import app.license.UserDetail;
import app.brivotra.callback.AuthCallback;
import app.scan.service.ActivityUtils.DialogUtil;
import app.brivotra.dialog.ProgressDialog;

public class LoginCallback implements AuthCallback {

    private final MYPSLogin activity;
    private final ProgressDialog loading;

    public LoginCallback(MYPSLogin activity, ProgressDialog loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void onError(Throwable error) {
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }
        DialogUtil.ToastUtil.show(activity, activity.getString(R.string.myps_error_login));
    }

    @Override
    public void onSuccess(UserDetail userDetail) {
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }
        activity.launchActivity(true, new Intent(activity, MYPSMain.class));
        activity.closeActivity(false);
    }
}

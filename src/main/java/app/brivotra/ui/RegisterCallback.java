/*
 * Chains registration into login. When registration succeeds, it reuses the same progress dialog
 * with a logging-in message and signs in through the given MyPsHelper with the email and password
 * passed to the constructor. A failed registration or a failed follow-up login each dismiss the
 * dialog and show their own error toast. A successful login opens MYPSMain and closes the
 * registration screen.
 */
package app.brivotra.ui;

import android.content.Intent;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.spywaredetector.R;

import app.license.UserDetail;
import app.brivotra.callback.AuthCallback;
import app.scan.service.ActivityUtils.DialogUtil;
import app.brivotra.dialog.ProgressDialog;

public class RegisterCallback implements AuthCallback {

    private final MYPSRegister register;
    private final ProgressDialog loading;
    private final MyPsHelper api;
    /**
     * The credentials are kept only to pass them to the login call after registration succeeds.
     */
    private final String email;
    private final String password;

    public RegisterCallback(MYPSRegister register, ProgressDialog loading, MyPsHelper api, String email, String password) {
        this.register = register;
        this.loading = loading;
        this.api = api;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onError(Throwable error) {
        try {
            loading.dismiss();
        } catch (Throwable ignore) {
        }
        DialogUtil.ToastUtil.show(register, register.getString(R.string.myps_error_register));
    }

    @Override
    public void onSuccess(UserDetail userDetail) {
        // The dialog stays open across both requests, so on this path only the inner callbacks
        // dismiss it.
        loading.setMessage(register.getString(R.string.myps_logging_in));
        api.login(email, password, new AuthCallback() {
            @Override
            public void onError(Throwable error) {
                try {
                    loading.dismiss();
                } catch (Throwable ignore) {
                }
                DialogUtil.ToastUtil.show(register, register.getString(R.string.myps_error_login));
            }

            @Override
            public void onSuccess(UserDetail userDetail) {
                try {
                    loading.dismiss();
                } catch (Throwable ignore) {
                }
                register.launchActivity(true, new Intent(register, MYPSMain.class));
                register.closeActivity(false);
            }
        });
    }

}

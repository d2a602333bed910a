/*
 * Opens another screen from the login screen: which 0 opens MYPSRegister and any other value opens
 * MYPSReset, both through the activity's launchActivity with true as its first argument.
 */
package app.brivotra.ui;

import android.content.Intent;
import android.view.View;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.module.myps.activity.MYPSReset;

public final class LoginNavListener implements View.OnClickListener {
    private final MYPSLogin login;
    private final int which;

    public LoginNavListener(MYPSLogin login, int which) {
        this.which = which;
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0: {
                login.launchActivity(true, new Intent(login, MYPSRegister.class));
                break;
            }
            default: {
                login.launchActivity(true, new Intent(login, MYPSReset.class));
            }
        }
    }
}

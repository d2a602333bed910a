/*
 * Click listener for two navigation buttons, selected by the constructor. From MYPSRegister it
 * opens the policy screen. From Settings it opens MYPSMain when MyPsHelper reports a login, and
 * MYPSLogin otherwise. Both use the host activity's launch method with the open animation.
 */
package app.brivotra.ui;

import android.content.Intent;
import android.view.View;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.MYPSPolicy;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.spywaredetector.activity.Settings;

/**
 * Opens the policy screen from registration, or the account screen from settings.
 */
public final class NavigationClick implements View.OnClickListener {

    /**
     * 0 when built with MYPSRegister, 1 when built with Settings.
     */
    public final int mode;
    /**
     * Cast back in onClick to the activity type that matches the mode.
     */
    public final Object target;

    public NavigationClick(MYPSRegister activity) {
        this.mode = 0;
        this.target = activity;
    }

    public NavigationClick(Settings activity) {
        this.mode = 1;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MYPSRegister activity = (MYPSRegister) target;
                // launchActivity with true plays the open animation after starting the screen.
                activity.launchActivity(true, new Intent(activity, MYPSPolicy.class));
                break;
            }
            default: {
                Settings activity = (Settings) target;
                // The login state is checked on each click, so it follows logins and logouts made
                // since the listener was created.
                if (MyPsHelper.isLoggedIn(activity)) {
                    activity.openActivity(true, new Intent(activity, MYPSMain.class));
                } else {
                    activity.openActivity(true, new Intent(activity, MYPSLogin.class));
                }
                break;
            }
        }
    }
}

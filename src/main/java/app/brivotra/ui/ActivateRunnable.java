/*
 * Runs the deferred step that ActivateClickListener posts 200 ms after collapsing the panel; each
 * which value hides the keyboard for the held MYPSActivate.
 */
package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSActivate;

import app.scan.service.ActivityUtils.DialogUtil;

public final class ActivateRunnable implements Runnable {
    private final MYPSActivate activate;
    private final int which;

    public ActivateRunnable(MYPSActivate activate, int which) {
        this.which = which;
        this.activate = activate;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: {
                DialogUtil.hideKeyboard(activate);
                break;
            }
            default: {
                DialogUtil.hideKeyboard(activate);
                break;
            }
        }
    }
}

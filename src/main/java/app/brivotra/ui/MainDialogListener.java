/*
 * Acts on a confirmed dialog choice from the main screen, with which choosing the action. Value 0
 * logs out from the manager's store, opens MYPSLogin and closes the main screen. Any other value
 * deactivates through the manager and reports the result through RemovalCallback.
 */
package app.brivotra.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    private final MYPSMain main;
    private final int which;

    public MainDialogListener(MYPSMain main, int which) {
        this.which = which;
        this.main = main;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int button) {
        switch (this.which) {
            case 0: {
                main.manager.store.logout();
                main.startActivity(new Intent(main, MYPSLogin.class));
                main.closeActivity(true);
                break;
            }
            default: {
                main.manager.deactivate(new RemovalCallback(main));
            }
        }
    }
}

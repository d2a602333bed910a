/*
 * Handles buttons on the main screen: which 0 and 1 both start activation, and any other value
 * asks for confirmation before removing an activation. Only the dialog's positive button acts; it
 * goes to MainDialogListener with which 1, which deactivates and reports through RemovalCallback.
 */
package app.brivotra.ui;

import android.view.View;

import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.spywaredetector.R;

import app.brivotra.dialog.ConfirmDialog;

public final class MainClickListener implements View.OnClickListener {
    private final MYPSMain main;
    /**
     * Every value other than 0 and 1 leads to the delete confirmation.
     */
    private final int which;

    public MainClickListener(MYPSMain main, int which) {
        this.main = main;
        this.which = which;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0: {
                main.startActivation();
                break;
            }
            case 1: {
                main.startActivation();
                break;
            }
            default: {
                ConfirmDialog dialog = new ConfirmDialog(main);
                dialog.setTitle(main.getString(R.string.myps_activation_delete));
                dialog.setMessage(main.getString(R.string.myps_activation_delete_message_this));
                dialog.setNegativeButton(main.getString(R.string.myps_cancel), null);
                dialog.setPositiveButton(main.getString(R.string.myps_continue), new MainDialogListener(main, 1));
                dialog.show();
            }
        }
    }
}

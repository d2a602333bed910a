/*
 * Toggles visibility of one of three password fields on the change-password screen. The value of
 * which picks the flag on MYPSChangePass: 0 for the current password, 1 for the new one and any
 * other value for the confirmation. Each branch flips its flag, sets the icon to match, switches
 * the field between plain and masked text, and puts the cursor at the end. The flags live on the
 * activity, so they outlast a single click and are shared by any listener built with the same
 * which.
 */
package app.brivotra.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.module.myps.activity.MYPSChangePass;
import com.renneza.spywaredetector.R;

public final class PasswordToggleListener implements View.OnClickListener {
    private final MYPSChangePass activity;
    private final ImageView icon;
    private final EditText input;
    /**
     * Any value other than 0 and 1 selects the confirm field's flag.
     */
    private final int which;

    public PasswordToggleListener(MYPSChangePass activity, ImageView icon, EditText input, int which) {
        this.which = which;
        this.activity = activity;
        this.icon = icon;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0: {
                MYPSChangePass changePass = activity;
                ImageView icon = this.icon;
                EditText input = this.input;
                // The flag is flipped first, and the icon and masking both follow its new value,
                // so all three stay in step.
                changePass.showCurrentPassword = !changePass.showCurrentPassword;
                icon.setImageResource(changePass.showCurrentPassword ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);
                if (changePass.showCurrentPassword) {
                    // A null transformation shows the text as typed; a new
                    // PasswordTransformationMethod masks it again.
                    input.setTransformationMethod(null);
                } else {
                    input.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Places the cursor after the last character once masking has changed.
                input.setSelection(input.length());
                break;
            }
            case 1: {
                MYPSChangePass changePass = activity;
                ImageView icon = this.icon;
                EditText input = this.input;
                changePass.showNewPassword = !changePass.showNewPassword;
                icon.setImageResource(changePass.showNewPassword ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);
                if (changePass.showNewPassword) {
                    input.setTransformationMethod(null);
                } else {
                    input.setTransformationMethod(new PasswordTransformationMethod());
                }
                input.setSelection(input.length());
                break;
            }
            default: {
                MYPSChangePass changePass = activity;
                ImageView icon = this.icon;
                EditText input = this.input;
                changePass.showConfirmPassword = !changePass.showConfirmPassword;
                icon.setImageResource(changePass.showConfirmPassword ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);
                if (changePass.showConfirmPassword) {
                    input.setTransformationMethod(null);
                } else {
                    input.setTransformationMethod(new PasswordTransformationMethod());
                }
                input.setSelection(input.length());
            }
        }
    }
}

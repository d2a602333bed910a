/*
 * Shows or hides the text of one of the two password fields on MYPSRegister. Each click flips a
 * flag kept on the activity, sets the eye icon to match and switches the field's transformation.
 * Mode 0 works on the password flag, and any other mode works on the repeat-password flag.
 */
package app.brivotra.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.spywaredetector.R;

/**
 * Toggles password field visibility and swaps the eye icon.
 */
public final class PasswordVisibilityToggle implements View.OnClickListener {

    /**
     * 0 selects passwordVisible; any other value selects repeatPasswordVisible.
     */
    public final int mode;
    public final ImageView icon;
    public final EditText passwordField;
    /**
     * Owns the visibility flags, so their state lasts between clicks and is shared by every toggle
     * with the same mode.
     */
    public final MYPSRegister activity;

    public PasswordVisibilityToggle(MYPSRegister activity, ImageView icon, EditText passwordField, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.icon = icon;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The flag is flipped first, so the icon and transformation below use the new
                // state.
                activity.passwordVisible = !activity.passwordVisible;
                icon.setImageResource(activity.passwordVisible ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);
                if (activity.passwordVisible) {
                    // No transformation method means the characters are shown as typed.
                    passwordField.setTransformationMethod(null);
                } else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Puts the cursor at the end of the text after the transformation changes.
                passwordField.setSelection(passwordField.length());
                break;
            // The same steps for the repeat field, driven by its own flag.
            default:
                activity.repeatPasswordVisible = !activity.repeatPasswordVisible;
                icon.setImageResource(activity.repeatPasswordVisible ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);
                if (activity.repeatPasswordVisible) {
                    passwordField.setTransformationMethod(null);
                } else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                passwordField.setSelection(passwordField.length());
                break;
        }
    }
}

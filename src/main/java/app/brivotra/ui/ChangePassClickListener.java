/*
 * Validates the change-password form on click and, when every check passes, shows a progress
 * dialog. It then sends the request through MyPsHelper with a ChangePassCallback, which dismisses
 * that dialog. Checks run in order and stop at the first failure, so each click flags only one
 * problem.
 */
package app.brivotra.ui;

import android.view.View;
import android.widget.EditText;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.MYPSChangePass;
import com.renneza.spywaredetector.R;

import app.brivotra.dialog.ProgressDialog;

public final class ChangePassClickListener implements View.OnClickListener {
    private final MYPSChangePass activity;
    private final EditText currentPass;
    private final EditText newPass;
    private final EditText confirmPass;

    public ChangePassClickListener(MYPSChangePass activity, EditText currentPass, EditText newPass, EditText confirmPass) {
        this.activity = activity;
        this.currentPass = currentPass;
        this.newPass = newPass;
        this.confirmPass = confirmPass;
    }

    @Override
    public final void onClick(View view) {
        MYPSChangePass changePass = activity;
        EditText currentPass = this.currentPass;
        EditText newPass = this.newPass;
        EditText confirmPass = this.confirmPass;
        // All three fields are trimmed before checking, so surrounding spaces never reach the
        // request.
        String currentPassword = currentPass.getText().toString().trim();
        if (currentPassword.isEmpty()) {
            currentPass.setError(changePass.getString(R.string.myps_error_pass));
            return;
        }
        String newPassword = TextFields.getText(newPass);
        if (newPassword.isEmpty()) {
            newPass.setError(changePass.getString(R.string.myps_error_pass));
            return;
        }
        String confirmPassword = TextFields.getText(confirmPass);
        if (confirmPassword.isEmpty()) {
            confirmPass.setError(changePass.getString(R.string.myps_error_pass));
            return;
        }
        // Match is checked before strength, so a mismatch is reported even when both values are
        // also weak.
        if (!newPassword.equals(confirmPassword)) {
            newPass.setError(changePass.getString(R.string.myps_error_pass_match));
            confirmPass.setError(changePass.getString(R.string.myps_error_pass_match));
            return;
        }
        // Strength rule: at least 8 characters with a digit, an uppercase A-Z and a lowercase a-z
        // letter. For example Abcdefg1 passes, abcdefg1 fails for lack of an uppercase letter, and
        // Abc1 fails on length.
        if (newPassword.length() < 8 || !newPassword.matches(".*\\d.*") || !newPassword.matches(".*[A-Z].*") || !newPassword.matches(".*[a-z].*")) {
            newPass.setError(changePass.getString(R.string.myps_error_pass_syntax));
            confirmPass.setError(changePass.getString(R.string.myps_error_pass_syntax));
            return;
        }
        ProgressDialog dialog = new ProgressDialog(changePass);
        dialog.setMessage(changePass.getString(R.string.myps_pass_changing));
        dialog.show();

        MyPsHelper myPsHelper = new MyPsHelper(changePass);
        myPsHelper.changePassword(currentPassword, newPassword, new ChangePassCallback(changePass, dialog));
    }
}

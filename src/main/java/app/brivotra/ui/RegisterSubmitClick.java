/*
 * Checks the registration form and, when it passes, submits it through MyPsHelper.register while a
 * progress dialog is shown. The fields are checked in order: first name, last name, email,
 * password, then confirmation. The first empty one gets an error and stops the check. A
 * confirmation that differs from the password, or a password that breaks the strength rule, marks
 * both password fields. The click is ignored while the register button is disabled, which
 * TermsCheckListener controls.
 */
package app.brivotra.ui;

import android.view.View;
import android.widget.EditText;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.spywaredetector.R;

import app.brivotra.dialog.ProgressDialog;

public final class RegisterSubmitClick implements View.OnClickListener {
    public final MYPSRegister activity;

    public final EditText confirmPasswordField;

    public final EditText emailField;

    public final EditText firstNameField;

    public final EditText lastNameField;

    public final EditText passwordField;

    public RegisterSubmitClick(MYPSRegister activity, EditText firstNameField, EditText lastNameField, EditText emailField, EditText passwordField, EditText confirmPasswordField) {
        this.activity = activity;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
    }

    @Override
    public final void onClick(View view) {
        MYPSRegister registerActivity = this.activity;
        EditText firstNameInput = this.firstNameField;
        EditText lastNameInput = this.lastNameField;
        EditText emailInput = this.emailField;
        EditText passwordInput = this.passwordField;
        EditText confirmPasswordInput = this.confirmPasswordField;
        // TermsCheckListener enables the button only while the terms box is checked, so until then
        // a click does nothing.
        if (registerActivity.findViewById(R.id.register).isEnabled()) {
            // Checking stops at the first empty field, so only one error shows at a time.
            String firstName = TextFields.getText(firstNameInput);
            if (firstName.isEmpty()) {
                firstNameInput.setError(registerActivity.getString(R.string.myps_error_firstname));
                return;
            }
            String lastName = TextFields.getText(lastNameInput);
            if (lastName.isEmpty()) {
                lastNameInput.setError(registerActivity.getString(R.string.myps_error_lastname));
                return;
            }
            String email = TextFields.getText(emailInput);
            if (email.isEmpty()) {
                emailInput.setError(registerActivity.getString(R.string.myps_error_email));
                return;
            }
            String password = TextFields.getText(passwordInput);
            if (password.isEmpty()) {
                passwordInput.setError(registerActivity.getString(R.string.myps_error_pass));
                return;
            }
            String confirmPassword = TextFields.getText(confirmPasswordInput);
            if (confirmPassword.isEmpty()) {
                // An empty confirmation is reported on that field alone.
                confirmPasswordInput.setError(registerActivity.getString(R.string.myps_error_pass));
            } else if (!password.equals(confirmPassword)) {
                passwordInput.setError(registerActivity.getString(R.string.myps_error_pass_match));
                confirmPasswordInput.setError(registerActivity.getString(R.string.myps_error_pass_match));
            } else if (password.length() < 8 || !password.matches(".*\\d.*") || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*")) {
                passwordInput.setError(registerActivity.getString(R.string.myps_error_pass_syntax));
                confirmPasswordInput.setError(registerActivity.getString(R.string.myps_error_pass_syntax));
            } else {
                ProgressDialog progressDialog = new ProgressDialog(registerActivity);
                progressDialog.setMessage(registerActivity.getString(R.string.myps_registering));
                // The dialog is handed to RegisterCallback, which is then responsible for closing
                // it.
                progressDialog.show();
                MyPsHelper helper = new MyPsHelper(registerActivity);
                // The email is passed twice. The helper, email and password also go to
                // RegisterCallback for use after the reply.
                helper.register(firstName, lastName, email, email, password, new RegisterCallback(registerActivity, progressDialog, helper, email, password));
            }
        }
    }
}

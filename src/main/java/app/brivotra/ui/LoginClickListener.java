/*
 * Serves two roles on the login screen, chosen by which constructor is used. The ImageView
 * constructor sets which to 0 and toggles password visibility. The EditText pair constructor sets
 * which to 1 and submits the login, checking email then password and passing a progress dialog to
 * LoginCallback, which dismisses it.
 */
package app.brivotra.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.spywaredetector.R;

import app.brivotra.dialog.ProgressDialog;

public final class LoginClickListener implements View.OnClickListener {
    private final MYPSLogin activity;


    private final EditText input;
    /**
     * Typed as Object because it holds the toggle icon in one role and the password field in the
     * other; each branch casts it to match the constructor that set which.
     */
    private final Object target;
    private final int which;

    public LoginClickListener(MYPSLogin activity, ImageView toggle, EditText password) {
        this.which = 0;
        this.activity = activity;
        this.target = toggle;
        this.input = password;
    }

    public LoginClickListener(MYPSLogin activity, EditText email, EditText password) {
        this.which = 1;
        this.activity = activity;
        this.input = email;
        this.target = password;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0: {
                MYPSLogin login = activity;
                ImageView toggle = (ImageView) target;
                EditText password = input;
                // The flag lives on the activity, so it persists across clicks and is shared by
                // every listener holding that activity.
                login.showPassword = !login.showPassword;
                toggle.setImageResource(login.showPassword ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);
                if (login.showPassword) {
                    password.setTransformationMethod(null);
                } else {
                    password.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Places the cursor after the last character once masking has changed.
                password.setSelection(password.length());
                break;
            }
            default: {
                MYPSLogin login = activity;
                EditText email = input;
                EditText password = (EditText) target;
                String enteredEmail = email.getText().toString().trim();
                if (enteredEmail.isEmpty()) {
                    email.setError(login.getString(R.string.myps_error_email));
                    return;
                }
                // The password is trimmed too, so leading or trailing spaces are dropped before
                // login.
                String enteredPassword = password.getText().toString().trim();
                if (enteredPassword.isEmpty()) {
                    password.setError(login.getString(R.string.myps_error_pass));
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(login);
                dialog.setMessage(login.getString(R.string.myps_logging_in));
                dialog.show();

                MyPsHelper myPsHelper = new MyPsHelper(login);
                myPsHelper.login(enteredEmail, enteredPassword, new LoginCallback(login, dialog));
            }
        }
    }
}

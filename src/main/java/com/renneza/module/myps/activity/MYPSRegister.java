/*
 * Registration form with names, email, a password and its confirmation, a terms checkbox and a
 * policy text. The register button starts disabled and faded and then follows the checkbox.
 * RegisterSubmitClick receives all five fields. Each password field has its own visibility toggle,
 * and onPause clicks the toggle of any field whose flag says it is revealed.
 */
package com.renneza.module.myps.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils.Utility;
import app.brivotra.ui.BaseActivity;
import app.brivotra.ui.NavigationClick;
import app.brivotra.ui.PasswordVisibilityToggle;
import app.brivotra.ui.RegisterSubmitClick;

public class MYPSRegister extends BaseActivity {

    /**
     * Both flags start false for hidden fields; onPause reads them to decide which toggles to
     * click.
     */
    public boolean passwordVisible = false;
    public boolean repeatPasswordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_register);
        Utility.ToolbarUtility.setup(this, getString(R.string.myps_register));

        final EditText firstName = findViewById(R.id.firstName);
        final EditText lastName = findViewById(R.id.lastName);
        final EditText mail = findViewById(R.id.mail);
        final EditText pass = findViewById(R.id.pass);
        final EditText passConfirm = findViewById(R.id.passConfirm);
        final ImageView passView = findViewById(R.id.passView);
        final ImageView passConfirmView = findViewById(R.id.passConfirmView);

        // Until the box is checked, the button is disabled at 60% opacity; unchecking returns it
        // to this state.
        findViewById(R.id.register).setEnabled(false);
        findViewById(R.id.register).setAlpha(0.6f);

        ((AppCompatCheckBox) findViewById(R.id.checkbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            findViewById(R.id.register).setEnabled(isChecked);
            findViewById(R.id.register).setAlpha(isChecked ? 1 : 0.6f);
        });

        final TextView policy = findViewById(R.id.policy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The flags overload of Html.fromHtml exists only from API 24 (N), so older versions
            // use the one-argument form.
            policy.setText(Html.fromHtml(getString(R.string.myps_policy), Html.FROM_HTML_MODE_COMPACT));
        } else
            policy.setText(Html.fromHtml(getString(R.string.myps_policy)));
        // The whole policy text view gets a single click listener rather than relying on links
        // inside the HTML.
        policy.setOnClickListener(new NavigationClick(this));

        // The indexes 0 and 1 are the only difference between the password and confirmation
        // toggles.
        passView.setOnClickListener(new PasswordVisibilityToggle(this, passView, pass, 0));
        passConfirmView.setOnClickListener(new PasswordVisibilityToggle(this, passConfirmView, passConfirm, 1));

        findViewById(R.id.register).setOnClickListener(new RegisterSubmitClick(this, firstName, lastName, mail, pass, passConfirm));
    }

    @Override
    public void onPause() {
        super.onPause();
        // performClick runs the same toggle as a tap, so a revealed field is switched back when
        // the screen pauses.
        if (passwordVisible) findViewById(R.id.passView).performClick();
        if (repeatPasswordVisible) findViewById(R.id.passConfirmView).performClick();
    }
}

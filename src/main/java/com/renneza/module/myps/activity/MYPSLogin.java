/*
 * Login screen with email and password fields. The eye icon and the login button both use
 * LoginClickListener, built with different view arguments. The register and forgot links share
 * LoginNavListener, told apart by 0 and 1. onPause clicks the eye icon when the password is shown,
 * so leaving the screen toggles it back.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils.Utility;
import app.brivotra.ui.BaseActivity;
import app.brivotra.ui.LoginClickListener;
import app.brivotra.ui.LoginNavListener;

public class MYPSLogin extends BaseActivity {

    /**
     * Starts false for a hidden password; onPause reads it to decide whether to click the eye
     * icon.
     */
    public boolean showPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_login);
        Utility.ToolbarUtility.setup(this, "ACCOUNT.CENTER");

        final EditText email = findViewById(R.id.email);
        final EditText pass = findViewById(R.id.pass);
        final ImageView passView = findViewById(R.id.passView);
        passView.setOnClickListener(new LoginClickListener(this, passView, pass));

        findViewById(R.id.login).setOnClickListener(new LoginClickListener(this, email, pass));

        // The integer argument alone picks which link each listener serves.
        findViewById(R.id.register).setOnClickListener(new LoginNavListener(this, 0));
        findViewById(R.id.forgot).setOnClickListener(new LoginNavListener(this, 1));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showPassword) findViewById(R.id.passView).performClick();
    }
}

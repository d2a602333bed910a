/*
 * Password change form with three password fields. Each field has an eye icon whose
 * PasswordToggleListener is told apart by an index of 0, 1 or 2. The change button's
 * ChangePassClickListener receives all three fields. onPause reads each show flag as meaning that
 * field is revealed and clicks its icon, so revealed passwords are toggled back when the screen
 * leaves the foreground.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils.Utility;
import app.brivotra.ui.BaseActivity;
import app.brivotra.ui.ChangePassClickListener;
import app.brivotra.ui.PasswordToggleListener;

public class MYPSChangePass extends BaseActivity {

    /**
     * All three flags start false, matching fields that open hidden. onPause relies on them
     * matching what is actually shown.
     */
    public boolean showCurrentPassword = false;
    public boolean showNewPassword = false;
    public boolean showConfirmPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_change_pass);
        Utility.ToolbarUtility.setup(this, getString(R.string.myps_pass_change));

        final EditText passCurrent = findViewById(R.id.passCurrent);
        final EditText passNew = findViewById(R.id.passNew);
        final EditText passConfirm = findViewById(R.id.passConfirm);

        final ImageView passCurrentView = findViewById(R.id.passCurrentView);
        final ImageView passNewView = findViewById(R.id.passNewView);
        final ImageView passConfirmView = findViewById(R.id.passConfirmView);

        // The trailing indexes 0, 1 and 2 follow the field order current, new, confirm, and are
        // the only difference between the three toggles.
        passCurrentView.setOnClickListener(new PasswordToggleListener(this, passCurrentView, passCurrent, 0));

        passNewView.setOnClickListener(new PasswordToggleListener(this, passNewView, passNew, 1));

        passConfirmView.setOnClickListener(new PasswordToggleListener(this, passConfirmView, passConfirm, 2));

        findViewById(R.id.change).setOnClickListener(new ChangePassClickListener(this, passCurrent, passNew, passConfirm));
    }

    @Override
    public void onPause() {
        super.onPause();
        // performClick runs the same listener as a tap, so hiding on pause goes through the same
        // toggle code.
        if (showCurrentPassword) findViewById(R.id.passCurrentView).performClick();
        if (showNewPassword) findViewById(R.id.passNewView).performClick();
        if (showConfirmPassword) findViewById(R.id.passConfirmView).performClick();
    }
}

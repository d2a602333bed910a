/*
 * Password recovery screen. Its send button hands the email field to MultiActionClick, the same
 * listener class MYPSMain builds with a result launcher for its activate button.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils.Utility;
import app.brivotra.ui.MultiActionClick;
import app.brivotra.ui.BaseActivity;

public class MYPSReset extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_reset);
        Utility.ToolbarUtility.setup(this, getString(R.string.myps_pass_recovery));

        final EditText email = findViewById(R.id.email);
        findViewById(R.id.send).setOnClickListener(new MultiActionClick(this, email));
    }
}

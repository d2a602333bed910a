/*
 * Checkbox listener on MYPSRegister that enables the register button only while the box is checked
 * and dims it to 60% opacity otherwise. RegisterSubmitClick reads the button's enabled state
 * before doing anything.
 */
package app.brivotra.ui;

import android.widget.CompoundButton;

import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.spywaredetector.R;

/**
 * Enables the register button only while the box is checked.
 */
public final class TermsCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MYPSRegister activity;

    public TermsCheckListener(MYPSRegister activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.findViewById(R.id.register).setEnabled(isChecked);
        // Alpha shows the state visually: full opacity when enabled, 0.6 when disabled.
        activity.findViewById(R.id.register).setAlpha(isChecked ? 1f : 0.6f);
    }
}

/*
 * One click listener class for four MyPS actions, chosen by the constructor used. Mode 0 confirms
 * activating a license. Mode 1 shows a license group in the sliding panel of MYPSMain. Mode 2
 * opens MYPSActivate through an activity result launcher. Mode 3 sends a password reset for the
 * typed email. Each constructor stores its own pair of objects in target and extra, and onClick
 * casts them back to the types for that mode.
 */
package app.brivotra.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.LicenseGroupAdapter;
import com.renneza.module.myps.activity.LicenseListAdapter;
import com.renneza.module.myps.activity.LicensePagerAdapter;
import com.renneza.module.myps.activity.MYPSActivate;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.MYPSReset;
import com.renneza.spywaredetector.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.license.License;
import app.brivotra.dialog.ConfirmDialog;
import app.brivotra.dialog.ProgressDialog;

import java.util.ArrayList;

/**
 * Click handler shared by several MyPS screens; the mode selects the action.
 */
public final class MultiActionClick implements View.OnClickListener {

    /**
     * Fixed by the constructor: 0 for a license row, 1 for a license list, 2 for the main screen
     * and 3 for the reset screen.
     */
    public final int mode;
    /**
     * The object acted on, whose type depends on mode.
     */
    public final Object target;
    /**
     * The second object for the mode: a License, an ArrayList of licenses, a launcher or an
     * EditText.
     */
    public final Object extra;

    public MultiActionClick(LicenseAdapter adapter, License license) {
        this.mode = 0;
        this.target = adapter;
        this.extra = license;
    }

    public MultiActionClick(LicenseListAdapter listAdapter, ArrayList licenses) {
        this.mode = 1;
        this.target = listAdapter;
        this.extra = licenses;
    }

    public MultiActionClick(MYPSMain target, androidx.activity.result.ActivityResultLauncher<Intent> launcher) {
        this.mode = 2;
        this.target = target;
        this.extra = launcher;
    }

    public MultiActionClick(MYPSReset activity, EditText emailField) {
        this.mode = 3;
        this.target = activity;
        this.extra = emailField;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                LicenseAdapter adapter = (LicenseAdapter) target;
                License license = (License) extra;
                ConfirmDialog confirm = new ConfirmDialog(adapter.context);
                confirm.setTitle(adapter.context.getString(R.string.myps_app_activation));
                confirm.setMessage(String.format(adapter.context.getString(R.string.myps_app_activation_message), license.getShortKey()));
                // Cancel gets no listener, so nothing further happens.
                confirm.setNegativeButton(android.R.string.cancel, null);
                // Confirming passes the license's short key to MYPSActivate.activateKey through
                // ActivationConfirmClick.
                confirm.setPositiveButton(R.string.myps_confirm, new ActivationConfirmClick(adapter, license));
                confirm.show();
                break;
            }
            case 1: {
                LicenseListAdapter listAdapter = (LicenseListAdapter) target;
                ArrayList licenses = (ArrayList) extra;
                // With no listener set, the click does nothing.
                LicensePagerAdapter.LicenseClickListener listener = listAdapter.listener;
                if (listener != null) {
                    // The listener is assumed to be the MYPSMain screen; any other type throws
                    // ClassCastException.
                    MYPSMain activity = (MYPSMain) listener;
                    activity.sliderTitle.setText(activity.getString(R.string.myps_license_details));

                    // Each click builds a new group adapter for these licenses and replaces the
                    // one already in the recycler.
                    activity.groupRecycler.setAdapter(new LicenseGroupAdapter(activity, licenses, activity));
                    // PanelStateListener hides this view again when the panel collapses.
                    activity.findViewById(R.id.contentLicenses).setVisibility(View.VISIBLE);
                    activity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            }
            case 2: {
                MYPSMain activity = (MYPSMain) target;
                androidx.activity.result.ActivityResultLauncher<Intent> launcher = (androidx.activity.result.ActivityResultLauncher<Intent>) extra;
                // Launching through the launcher lets MYPSMain receive the result of the
                // activation screen.
                launcher.launch(new Intent(activity, MYPSActivate.class));
                // The open animation is applied right after the launch so that it affects this
                // transition.
                activity.overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                break;
            }
            // Reached for mode 3, the only other mode the constructors set.
            default: {
                MYPSReset activity = (MYPSReset) target;
                EditText emailEdit = (EditText) extra;
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // field error.
                String email = emailEdit.getText().toString().trim();
                if (email.isEmpty()) {
                    emailEdit.setError(activity.getString(R.string.myps_error_email));
                } else {
                    ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(activity.getString(R.string.myps_pass_sending));
                    progressDialog.show();
                    // ResetCallback receives the progress dialog so that it can close it when the
                    // request ends.
                    new MyPsHelper(activity).resetPassword(email, new ResetCallback(activity, progressDialog));
                }
                break;
            }
        }
    }
}

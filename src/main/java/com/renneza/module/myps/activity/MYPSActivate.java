/*
 * Screen where a license key is typed or picked from the account's license list, then activated.
 * onCreate loads the list only when the helper's store reports a login; otherwise the list
 * callback receives a NotLoggedInException. activateKey shows a progress dialog and passes it to
 * an ActivationErrorHandler, which is wrapped in an ActivationCallback. The dialog is therefore
 * dismissed on both success and failure. Pressing back first collapses the sliding panel when it
 * is open, and only then leaves.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.brivotra.callback.LicenseActivationCallback;
import app.brivotra.callback.LicenseListener;
import app.brivotra.dialog.ProgressDialog;
import app.license.CheckActivation;
import errors.NotLoggedInException;
import app.scan.service.ActivityUtils.Utility;
import app.brivotra.ui.ActivateClickListener;
import app.brivotra.ui.ActivateDismissListener;
import app.brivotra.ui.ActivateListCallback;
import app.brivotra.ui.BaseActivity;
import app.brivotra.ui.PanelListener;

public class MYPSActivate extends BaseActivity implements LicenseListener {

    public SlidingUpPanelLayout slidingLayout;
    public RelativeLayout panelContent;
    /**
     * Helper whose store answers the login check; the helper also loads the license list and
     * performs activation.
     */
    public MyPsHelper manager;

    public EditText keyInput;

    @Override
    public void onBackPressed() {
        // Any panel state other than COLLAPSED counts as open. The null check covers a back press
        // before onCreate has assigned the panel.
        if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            collapseSlider();
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_activate);
        Utility.ToolbarUtility.setup(this, getString(R.string.myps_activate));

        manager = new MyPsHelper(this);

        panelContent = findViewById(R.id.sliderContent);
        slidingLayout = findViewById(R.id.sliding_layout);
        // With touch disabled, the panel moves only through setPanelState calls such as
        // collapseSlider.
        slidingLayout.setTouchEnabled(false);
        slidingLayout.addPanelSlideListener(new PanelListener(this));

        // One listener class serves both this button and the activate button; only the integer
        // argument tells them apart.
        findViewById(R.id.otherLicense).setOnClickListener(new ActivateClickListener(this, 0));

        keyInput = findViewById(R.id.shortKey);
        findViewById(R.id.activate).setOnClickListener(new ActivateClickListener(this, 1));

        // The close button and the blank area both collapse the panel.
        findViewById(R.id.sliderClose).setOnClickListener(v -> collapseSlider());
        findViewById(R.id.sliderBlank).setOnClickListener(v -> collapseSlider());

        try {
            final LinearLayout emptyView = findViewById(R.id.mEmpty);
            final LinearLayout loadingView = findViewById(R.id.mLoading);
            RecyclerView recyclerView = findViewById(R.id.mRecyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // With no item animator, list updates appear without animation.
            recyclerView.setItemAnimator(null);

            ActivateListCallback callback = new ActivateListCallback(this, recyclerView, emptyView, loadingView);
            // When not logged in, the same callback receives a NotLoggedInException, so that case
            // goes through the list's own error path.
            if (manager.store.isLoggedIn()) {
                manager.loadLicenses(callback);
            } else {
                callback.onError(new NotLoggedInException());
            }
        } catch (Throwable e) {
            // Any throwable while setting up the list closes the screen and shows the generic
            // error toast.
            closeActivity(true);
            Utility.ToastUtility.show(this, getString(R.string.myps_error));
        }
    }

    public final void collapseSlider() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * A null key does nothing. The key is upper-cased before sending, and keepCurrent chooses
     * manager.activate over activateWithCheck. The progress dialog goes to the error handler, which
     * dismisses it on failure.
     */
    public void activateKey(String shortKey, boolean keepCurrent) {
        if (shortKey != null) {
            // The dialog is shown before the request starts. It stays up until the callback's
            // success path or the error handler dismisses it.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.myps_activating));
            progress.show();
            // The error handler gets the key as typed and upper-cases it itself for the not-found
            // message.
            ActivationCallback callback = new ActivationCallback(this, new ActivationErrorHandler(this, progress, shortKey));
            if (keepCurrent) manager.activate(shortKey.toUpperCase(), callback);
            else manager.activateWithCheck(shortKey.toUpperCase(), callback, true);
        }

    }

    /**
     * On success the progress dialog is dismissed, and its dismiss listener returns RESULT_OK and
     * closes the screen; failures go to the error handler.
     */
    public static class ActivationCallback implements LicenseActivationCallback {
        public final MYPSActivate activity;
        public final ActivationErrorHandler errors;

        public ActivationCallback(MYPSActivate activity, ActivationErrorHandler errors) {
            this.activity = activity;
            this.errors = errors;
        }

        @Override
        public void onActivated(CheckActivation activation) {
            // The dismiss listener is attached only here, on success, so the dismiss done on the
            // error path never runs it.
            errors.dialog.setOnDismissListener(new ActivateDismissListener(this));
            errors.dialog.dismiss();
        }

        @Override
        public void onError(Throwable t) {
            // Every failure is delegated, so the dialog dismissal and toast choice live in one
            // place.
            errors.onError(t);
        }
    }
}

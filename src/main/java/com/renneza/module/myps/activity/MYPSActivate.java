package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.LicenseListRequest;
import com.renneza.module.myps.MYPSManager;
import com.renneza.spywaredetector.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import callbacks.LicenseActivationListener;
import helpers.CustomProgressDialog;
import helpers.Utility;
import app.brivotra.ui.ActivateClickListener;
import ui.ActivatePanelSlideListener;
import app.brivotra.ui.BaseActivity;
import ui.LicensesLoadCallback;

/**
 * Screen for activating a license by short key, with a sliding panel and a list of the account's
 * licenses.
 */
public class MYPSActivate extends BaseActivity implements LicenseActivationListener {

    public static final int NO_FLAG = 0;

    public SlidingUpPanelLayout slidingLayout;
    public RelativeLayout sliderContent;
    public MYPSManager manager;

    public EditText shortKeyInput;

    /**
     * Back first collapses a panel that is open or moving. Only a collapsed or missing panel lets
     * the activity close.
     */
    @Override
    public void onBackPressed() {
        if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            collapseSlider();
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_activate);
        Utility.ToolbarUtility.setup(this, getString(R.string.myps_activate));

        manager = new MYPSManager(this);

        sliderContent = findViewById(R.id.sliderContent);
        slidingLayout = findViewById(R.id.sliding_layout);
        // With dragging turned off, the panel moves only through setPanelState calls.
        slidingLayout.setTouchEnabled(false);
        slidingLayout.addPanelSlideListener(new ActivatePanelSlideListener(this));

        findViewById(R.id.otherLicense).setOnClickListener(new ActivateClickListener(this, 0));

        shortKeyInput = findViewById(R.id.shortKey);
        findViewById(R.id.activate).setOnClickListener(new ActivateClickListener(this, 1));

        findViewById(R.id.sliderClose).setOnClickListener(v -> collapseSlider());
        findViewById(R.id.sliderBlank).setOnClickListener(v -> collapseSlider());

        try {
            final LinearLayout mEmpty = findViewById(R.id.mEmpty);
            final LinearLayout mLoading = findViewById(R.id.mLoading);
            RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // A null animator turns off item change animations in the list.
            mRecyclerView.setItemAnimator(null);

            LicensesLoadCallback callback = new LicensesLoadCallback(this, mRecyclerView, mEmpty, mLoading);
            // Without a login no request is sent, and the list callback gets an error straight
            // away.
            if (manager.storage.isLoggedIn()) {
                manager.runAuthorized(new LicenseListRequest(manager, callback));
            } else {
                callback.onError(new p3.o_2());
            }
        } catch (Throwable e) {
            // Any failure while setting up the list closes the screen and shows a generic error
            // toast.
            finishActivity(true);
            Utility.ToastUtility.show(this, getString(R.string.myps_error));
        }
    }

    public final void collapseSlider() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * A null key does nothing. The key is upper-cased before sending, and refresh chooses
     * manager.activate over activateKey. The progress dialog goes to the error handler, which
     * dismisses it on failure.
     */
    public void activate(String shortKey, boolean refresh) {
        if (shortKey != null) {
            CustomProgressDialog progress = new CustomProgressDialog(this);
            progress.setMessage(getString(R.string.myps_activating));
            progress.show();
            ActivationErrorHandler result = new ActivationErrorHandler(this, progress, shortKey);
            if (refresh) manager.activate(shortKey.toUpperCase(), result);
            else manager.activateKey(shortKey.toUpperCase(), result, true);
        }

    }
}

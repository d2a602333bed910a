/*
 * Handles clicks on the activation screen, with the constructor's which choosing the action. Value
 * 0 opens the sliding panel with the key entry view, and 1 submits the typed license key. Value 2
 * and any other value collapse the panel and hide the keyboard after a delay through
 * ActivateRunnable. Every action works on views and the panel owned by the MYPSActivate it is
 * given.
 */
package app.brivotra.ui;

import android.os.Handler;
import android.view.View;

import com.renneza.module.myps.activity.MYPSActivate;
import com.renneza.spywaredetector.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.scan.service.ActivityUtils.DialogUtil;

public final class ActivateClickListener implements View.OnClickListener {
    private final MYPSActivate activate;
    /**
     * Action selector fixed at construction; negative values and values above 2 fall to the
     * default branch.
     */
    private final int which;

    public ActivateClickListener(MYPSActivate activate, int which) {
        this.which = which;
        this.activate = activate;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0: {
                // The key view is shown before expanding because collapsing the panel hides every
                // child of its content.
                activate.findViewById(R.id.contentKey).setVisibility(View.VISIBLE);
                activate.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            }
            case 1: {
                // The key is trimmed, so input of only spaces counts as empty and gets the error
                // instead of reaching activateKey.
                String key = activate.keyInput.getText().toString().trim();
                if (key.isEmpty()) {
                    activate.keyInput.setError(activate.getString(R.string.myps_missing_license));
                } else {
                    DialogUtil.hideKeyboard(activate);
                    activate.activateKey(key, true);
                }
                break;
            }
            case 2: {
                activate.collapseSlider();
                // The keyboard is hidden 200 ms after collapseSlider(), on the main looper. The
                // default branch differs only in the runnable's which.
                Handler handler = new Handler(activate.getMainLooper());
                handler.postDelayed(new ActivateRunnable(activate, 0), 200);
                break;
            }
            default: {
                activate.collapseSlider();
                Handler handler = new Handler(activate.getMainLooper());
                handler.postDelayed(new ActivateRunnable(activate, 1), 200);
            }
        }
    }
}

/*
 * Resets the activation panel whenever it finishes collapsing: every child of panelContent is
 * hidden and the key input is cleared. A reopened panel therefore starts empty, and
 * ActivateClickListener makes the key view visible again. Slide progress is ignored.
 */
package app.brivotra.ui;

import android.view.View;

import com.renneza.module.myps.activity.MYPSActivate;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    private final MYPSActivate activate;

    public PanelListener(MYPSActivate activate) {
        this.activate = activate;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            for (int i = 0; i < activate.panelContent.getChildCount(); i++) {
                activate.panelContent.getChildAt(i).setVisibility(View.GONE);
            }
            activate.keyInput.setText("");
        }
    }
}

/*
 * Watches the sliding panel of MYPSMain and clears it when it collapses. Every child of
 * panelContent is set to GONE, and the license list that MultiActionClick made visible is hidden
 * again.
 */
package app.brivotra.ui;

import android.view.View;

import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.spywaredetector.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final MYPSMain activity;

    public PanelStateListener(MYPSMain activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Only a change to COLLAPSED triggers the cleanup; EXPANDED and the other states change
        // nothing.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // getChildCount is read on each pass, which is safe here because hiding a view does
            // not remove it.
            for (int i = 0; i < activity.panelContent.getChildCount(); i++) {
                activity.panelContent.getChildAt(i).setVisibility(View.GONE);
            }
            // This matches MultiActionClick mode 1, which sets the same view to VISIBLE before
            // expanding the panel.
            activity.findViewById(R.id.contentLicenses).setVisibility(View.GONE);
        }
    }
}

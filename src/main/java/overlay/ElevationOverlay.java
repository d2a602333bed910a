/*
 * Reads the elevation overlay settings from the theme once, then tints colors by elevation:
 * compositeOverlay blends the overlay color into a background that matches the surface color, with
 * a strength that grows logarithmically with the elevation in dp.
 */
package overlay;

import android.content.Context;
import android.graphics.Color;

import com.renneza.spywaredetector.R;

import e.i_2;

import app.font.appearance.AppearanceUtils;

public class ElevationOverlay {
    public final boolean enabled;
    public final int overlayColor;
    public final float displayDensity;

    public final int surfaceColor;

    public ElevationOverlay(Context context) {
        this.enabled = AppearanceUtils.getBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = i_2.c(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = i_2.c(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    public int compositeOverlay(int backgroundColor, float elevation) {
        // Only surfaces drawn in the theme's surface color get the elevation overlay
        if (this.enabled && d0.a_2.c(backgroundColor, 255) == surfaceColor) {
            float elevationOverlayAlphaFraction;
            if (this.displayDensity <= 0 || elevation <= 0) {
                elevationOverlayAlphaFraction = 0;
            } else {
                float elevationDp = elevation / this.displayDensity;
                // For example, 8 px at density 2 is 4 dp; ln(5) is about 1.609, times 4.5 plus 2
                // gives 9.24, so the fraction is about 0.092. The cap at 1 bounds the blend.
                elevationOverlayAlphaFraction = Math.min(((4.5F * (float) Math.log1p(elevationDp)) + 2) / 100, 1);
            }
            // The incoming alpha is saved so it can be put back on the blended result.
            int alpha = Color.alpha(backgroundColor);
            backgroundColor = d0.a_2.c(backgroundColor, 255);
            int overlayColor = i_2.e(backgroundColor, this.overlayColor, elevationOverlayAlphaFraction);
            return d0.a_2.c(overlayColor, alpha);
        } else {
            return backgroundColor;
        }
    }
}

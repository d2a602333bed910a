/*
 * Builds and maintains a button background. createBackground wraps a stroke shape and a fill shape
 * in an InsetDrawable, uses that as the content of a RippleDrawable with a white shape mask, and
 * installs it through setInternalBackground. The getters then reach back into that fixed layer
 * structure for the fill, stroke and mask, so setShapeAppearance and updateStrokeAppearance can
 * change the live drawables in place. Until a background is built, layerDrawable is null, the
 * getters return null and the update methods only store values.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;
import com.renneza.spywaredetector.R;

import e.ThemeUtils;
import h5.RippleColorUtils;
import j5.MaskDrawable;
import j5.ShapeAppearanceModel;
import j5.ShapeDrawable;

public class ButtonHelper {

    public final MaterialButton button;
    /**
     * The InsetDrawable draws the stroke and fill layers this far inside the button bounds; the
     * mask drawable is not inset.
     */
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;

    public ShapeAppearanceModel shapeAppearance;
    public int cornerRadius;
    public int strokeWidth;
    public int elevation;

    public PorterDuff.Mode tintMode;

    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;

    /**
     * Holds the RippleDrawable once createBackground runs, and is the root every getter indexes
     * into.
     */
    public LayerDrawable layerDrawable;
    public Drawable maskDrawable;

    public boolean isCheckable;
    public boolean useSurfaceColor = false;

    public boolean isInitialized = false;
    public boolean isPendingUpdate = false;

    public ButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * A RippleDrawable built with a mask counts the mask as an extra layer after the content. With
     * two layers the mask is taken from index 1, with three or more from index 2, and with one
     * layer or no background the result is null.
     */
    public MaskDrawable getMaskShape() {
        return layerDrawable != null && layerDrawable.getNumberOfLayers() > 1
                ? layerDrawable.getNumberOfLayers() > 2
                ? (MaskDrawable) layerDrawable.getDrawable(2)
                : (MaskDrawable) layerDrawable.getDrawable(1)
                : null;
    }

    /**
     * @return The filled shape drawable of the button background.
     */
    public ShapeDrawable getFillDrawable() {
        return getMaterialDrawable(false);
    }

    // Layer 0 is an inset around the layers {stroke shape, fill shape}.
    public final ShapeDrawable getMaterialDrawable(boolean isStroke) {
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) return null;

        // Unwraps layer 0 of the ripple, the InsetDrawable, to reach the inner LayerDrawable whose
        // order {stroke, fill} is fixed in createBackground.
        final LayerDrawable shapeLayers = (LayerDrawable) (((InsetDrawable) (layerDrawable.getDrawable(0))).getDrawable());
        return (ShapeDrawable) (shapeLayers.getDrawable(!isStroke ? 1 : 0));
    }

    public final ShapeDrawable getStrokeDrawable() {
        return getMaterialDrawable(true);
    }

    public void setShapeAppearance(ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;

        if (getFillDrawable() != null) {
            final ShapeDrawable fillDrawable = getFillDrawable();
            fillDrawable.shapeState.shapeAppearance = shapeAppearance;
            fillDrawable.invalidateSelf();
        }
        if (getStrokeDrawable() != null) {
            final ShapeDrawable strokeDrawable = getStrokeDrawable();
            strokeDrawable.shapeState.shapeAppearance = shapeAppearance;
            strokeDrawable.invalidateSelf();
        }
        if (getMaskShape() != null) {
            getMaskShape().setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * Shifts the top and bottom padding by the change in inset so the content keeps its place
     * inside the shapes: for example, paddingTop 10 with insetTop going from 4 to 6 becomes 12.
     */
    public final void setInsets(final int top, final int bottom) {
        int paddingStart = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();

        int oldInsetTop = insetTop;
        int oldInsetBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;

        // Whenever isInitialized is false the background is rebuilt, so the new insets reach the
        // InsetDrawable.
        if (!isInitialized) {
            createBackground();
        }

        button.setPaddingRelative(
                paddingStart,
                paddingTop + insetTop - oldInsetTop,
                paddingEnd,
                paddingBottom + insetBottom - oldInsetBottom);
    }

    public final void createBackground() {
        MaterialButton materialButton = button;

        final ShapeDrawable fillShape = new ShapeDrawable(shapeAppearance);
        fillShape.initializeFromContext(button.getContext());
        fillShape.setTintList(backgroundTint);
        if (tintMode != null) fillShape.setTintMode(tintMode);
        fillShape.setStroke(strokeWidth, strokeColor);

        final ShapeDrawable strokeShape = new ShapeDrawable(shapeAppearance);
        // The stroke shape's fill is tinted 0, fully transparent, so only its outline shows; the
        // outline takes the theme surface color when useSurfaceColor is set and is transparent
        // otherwise.
        strokeShape.setTint(0);
        strokeShape.setStroke(strokeWidth, useSurfaceColor ?
                ThemeUtils.getThemeColor(button, R.attr.colorSurface) : 0
        );

        maskDrawable = new ShapeDrawable(shapeAppearance);
        maskDrawable.setTint(Color.WHITE);

        RippleDrawable rippleDrawable = new RippleDrawable(RippleColorUtils.toRippleColor(rippleColor),
                new InsetDrawable(new LayerDrawable(new Drawable[]{strokeShape, fillShape}),
                        insetLeft, insetTop, insetRight, insetBottom),
                maskDrawable);
        // layerDrawable has to be assigned before getFillDrawable below, which reads it; in the
        // other order the elevation would be skipped.
        layerDrawable = rippleDrawable;
        materialButton.setInternalBackground(rippleDrawable);

        final ShapeDrawable fillDrawable = getFillDrawable();
        if (fillDrawable != null) {
            fillDrawable.setElevation(elevation);
        }
    }

    public final void updateStrokeAppearance() {
        final ShapeDrawable fillDrawable = getFillDrawable();
        final ShapeDrawable strokeDrawable = getStrokeDrawable();

        // The stroke layer is updated only when a fill drawable exists, which also means a
        // background has been built.
        if (fillDrawable != null) {
            fillDrawable.setStroke(strokeWidth, strokeColor);

            if (strokeDrawable != null) {
                strokeDrawable.setStroke(strokeWidth, useSurfaceColor ?
                        ThemeUtils.getThemeColor(button, R.attr.colorSurface) : 0
                );
            }
        }
    }
}

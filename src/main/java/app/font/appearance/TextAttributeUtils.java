/*
 * Reads colors and drawables from styled attribute arrays, preferring to resolve a referenced
 * resource id through CompatResources and falling back to the array's own lookup. Two further
 * helpers test the configured font scale against fixed thresholds.
 */
package app.font.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.w0_2;

import compat.CompatResources;

public class TextAttributeUtils {

    /**
     * When the attribute is missing or holds no resource reference (id 0), the array's value is
     * returned directly; a null from CompatResources also falls back to it.
     */
    public static ColorStateList getColorStateList(Context ctx, TypedArray a, int index) {
        int resourceId;
        if (!a.hasValue(index) || (resourceId = a.getResourceId(index, 0)) == 0) {
            return a.getColorStateList(index);
        }
        ColorStateList value = CompatResources.getColorStateList(ctx, resourceId);
        if (value != null) {
            return value;
        }
        return a.getColorStateList(index);
    }

    /**
     * Same steps as getColorStateList for a w0_2 argument, checking through its b and falling back
     * to c(index).
     */
    public static ColorStateList getColorStateListCompat(Context ctx, w0_2 a, int index) {
        int resourceId;
        if (!a.b.hasValue(index) || (resourceId = a.b.getResourceId(index, 0)) == 0) {
            return a.c(index);
        }
        ColorStateList value = CompatResources.getColorStateList(ctx, resourceId);
        if (value != null) {
            return value;
        }
        return a.c(index);
    }

    public static Drawable getDrawable(Context ctx, TypedArray a, int id) {
        int resourceId;
        if (!a.hasValue(id) || (resourceId = a.getResourceId(id, 0)) == 0) {
            return a.getDrawable(id);
        }
        Drawable value = CompatResources.getDrawable(ctx, resourceId);
        if (value != null) {
            return value;
        }
        return a.getDrawable(id);
    }

    public static boolean isLargeFontScale(Context context) {
        // True at a fontScale of 1.3 or above: 1.3 gives true, 1.15 gives false.
        // isExtraLargeFontScale applies the same test at 2.0.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}

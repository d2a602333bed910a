/*
 * Reads text attributes from a style resource and applies them to a TextPaint. The typeface comes
 * from one of three sources: a font resource loaded synchronously, the same resource fetched
 * through a callback, or a fallback built from the named family or a generic family. The typeface
 * and fontLoaded fields are shared state: once fontLoaded is true, loadFont returns the cached
 * typeface and fetchFont reports it at once. updateDrawState builds on updateMeasureState, which
 * chooses among those paths and hands the paint to applyToPaint.
 */
package app.font.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.provider.FontsContractCompat;

import callback.FontRequestCallback;
import res.FontLoader;
import styleable.TextAppearanceStyleable;

public class TextAppearance {
    public final ColorStateList textColor;
    public final String fontFamily;
    public final int textStyle;
    public final int fontFamilyResId;
    public final float letterSpacing;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final boolean hasLetterSpacing;
    /**
     * Null until loadFont, resolveFallbackTypeface or the fetch callback fills it; the fetch
     * callback may replace it later.
     */
    public Typeface typeface;
    public float textSize;
    public final int typefaceIndex;
    /**
     * Set true on every final outcome (loaded, fallback chosen, no resource, or failure), which
     * stops further load attempts.
     */
    public boolean fontLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray a = context.obtainStyledAttributes(id, TextAppearanceStyleable.TEXT_APPEARANCE);
        this.textSize = a.getDimension(0, 0.0f);
        this.textColor = TextAttributeUtils.getColorStateList(context, a, 3);
        TextAttributeUtils.getColorStateList(context, a, 4);
        TextAttributeUtils.getColorStateList(context, a, 5);
        this.textStyle = a.getInt(2, 0);
        // Defaults to 1, which resolveFallbackTypeface maps to sans serif.
        this.typefaceIndex = a.getInt(1, 1);
        // Font family comes from index 12 when set, otherwise from index 10
        int fcsIndex = 12;
        if (!a.hasValue(12)) {
            fcsIndex = 10;
        }
        // Zero means no font resource; fetchFont then skips the asynchronous load, and
        // hasFontResource returns false.
        this.fontFamilyResId = a.getResourceId(fcsIndex, 0);
        this.fontFamily = a.getString(fcsIndex);
        a.getBoolean(14, false);
        this.shadowColor = TextAttributeUtils.getColorStateList(context, a, 6);
        this.shadowDx = a.getFloat(7, 0.0f);
        this.shadowDy = a.getFloat(8, 0.0f);
        this.shadowRadius = a.getFloat(9, 0.0f);
        a.recycle();
        TypedArray a2 = context.obtainStyledAttributes(id, TextAppearanceStyleable.LETTER_SPACING);
        // Recorded separately so applyToPaint leaves the paint's own letter spacing alone when the
        // style does not set one.
        this.hasLetterSpacing = a2.hasValue(0);
        this.letterSpacing = a2.getFloat(0, 0.0f);
        a2.recycle();
    }

    /**
     * Keeps any typeface already set; otherwise it tries the named family with textStyle, then a
     * generic family chosen by typefaceIndex. For example, typefaceIndex 3 with textStyle BOLD
     * gives Typeface.create(MONOSPACE, BOLD), and an index outside 1 to 3 gives DEFAULT.
     */
    public final void resolveFallbackTypeface() {
        if (this.typeface == null && this.fontFamily != null) {
            this.typeface = Typeface.create(this.fontFamily, this.textStyle);
        }
        if (this.typeface == null) {
            switch (this.typefaceIndex) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * Synchronous load that runs once. A restricted context skips loading, not-found and
     * unsupported errors fall through silently, and other exceptions are logged. In every case the
     * fallback fills any gap before fontLoaded is set.
     */
    public Typeface loadFont(Context context) {
        if (this.fontLoaded) {
            return this.typeface;
        }
        if (!context.isRestricted()) {
            try {
                this.typeface = FontLoader.loadFont(context, this.fontFamilyResId, new TypedValue(), 0, null, null, false, false);
                if (this.typeface != null) {
                    // The loaded font is re-created with textStyle so the requested style is
                    // applied on top of it.
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e2) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e2);
            }
        }
        resolveFallbackTypeface();
        this.fontLoaded = true;
        return this.typeface;
    }

    /**
     * Sets a usable typeface first (loaded or fallback), so the caller has one before any callback
     * arrives. With no resource id, or once loaded, the callback fires at once with true;
     * otherwise the result arrives later through the anonymous callback with false.
     */
    public void fetchFont(Context context, FontRequestCallback fontCallback) {
        if (hasFontResource(context)) {
            loadFont(context);
        } else {
            resolveFallbackTypeface();
        }
        int resId = this.fontFamilyResId;
        boolean isResIdValid = true;
        if (resId == 0) {
            isResIdValid = false;
        }
        if (!isResIdValid) {
            this.fontLoaded = true;
        }
        // When hasFontResource succeeded above, loadFont has already set fontLoaded, so this path
        // also returns without a second request.
        if (this.fontLoaded) {
            fontCallback.onTypefaceRetrieved(this.typeface, true);
            return;
        }
        try {
            FontLoader.FontLoadCallback callback = new FontLoader.FontLoadCallback() {
                @Override
                public void onTypefaceRequestFailed(int reason) {
                    TextAppearance.this.fontLoaded = true;
                    fontCallback.onTypefaceRequestFailed(reason);
                }

                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    TextAppearance.this.typeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                    TextAppearance.this.fontLoaded = true;
                    fontCallback.onTypefaceRetrieved(TextAppearance.this.typeface, false);
                }
            };
            // A restricted context is reported as a security-violation failure through the same
            // callback instead of attempting the load, so fontLoaded is still set there.
            if (context.isRestricted()) {
                callback.failAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else {
                FontLoader.loadFont(context, resId, new TypedValue(), 0, callback, null, false, false);
            }
        } catch (Resources.NotFoundException e) {
            this.fontLoaded = true;
            fontCallback.onTypefaceRequestFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e2) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e2);
            this.fontLoaded = true;
            fontCallback.onTypefaceRequestFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * True only for a non-zero id, an unrestricted context and a non-null result from a loadFont
     * call whose last flag differs from the other calls here. Each call repeats this probe.
     */
    public final boolean hasFontResource(Context context) {
        return this.fontFamilyResId != 0 && !context.isRestricted() && FontLoader.loadFont(context, this.fontFamilyResId, new TypedValue(), 0, null, null, false, true) != null;
    }

    public void updateDrawState(Context context, TextPaint tp, FontRequestCallback fontCallback) {
        int shadowColorInt = 0;
        updateMeasureState(context, tp, fontCallback);
        ColorStateList textColorList = this.textColor;
        // The color follows the paint's drawableState, using the list's default when no state
        // matches; with no color list the text is black.
        tp.setColor(textColorList != null ? textColorList.getColorForState(tp.drawableState, textColorList.getDefaultColor()) : Color.BLACK);
        float radius = this.shadowRadius;
        float dx = this.shadowDx;
        float dy = this.shadowDy;
        ColorStateList shadowColorList = this.shadowColor;
        if (shadowColorList != null) {
            shadowColorInt = shadowColorList.getColorForState(tp.drawableState, shadowColorList.getDefaultColor());
        }
        // Without a shadow color list the color stays 0, while radius and offsets still come from
        // the style.
        tp.setShadowLayer(radius, dx, dy, shadowColorInt);
    }

    /**
     * If the resource resolves synchronously, it is applied and no fetch starts. Otherwise the
     * fallback is applied now, and fetchFont runs with a TextPaintFontCallback that re-applies the
     * typeface to this paint when a result arrives.
     */
    public void updateMeasureState(Context context, TextPaint textPaint, FontRequestCallback fontCallback) {
        if (hasFontResource(context)) {
            applyToPaint(textPaint, loadFont(context));
            return;
        }
        resolveFallbackTypeface();
        applyToPaint(textPaint, this.typeface);
        fetchFont(context, new TextPaintFontCallback(this, textPaint, fontCallback));
    }

    public void applyToPaint(TextPaint tp, Typeface typeface) {
        tp.setTypeface(typeface);
        // XOR with -1 is bitwise NOT, so fakeStyle holds the requested style bits the typeface
        // lacks. Example: textStyle BOLD_ITALIC (3) on a BOLD typeface (1) gives 3 & ~1 = 2, so
        // only italic is faked, by a -0.25 skew.
        int fakeStyle = this.textStyle & (typeface.getStyle() ^ -1);
        tp.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        tp.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
        tp.setTextSize(this.textSize);
        if (!this.hasLetterSpacing) {
            return;
        }
        tp.setLetterSpacing(this.letterSpacing);
    }
}

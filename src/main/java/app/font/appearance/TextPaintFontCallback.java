/*
 * Connects a font request to a TextPaint. A retrieved typeface is applied to the paint through the
 * TextAppearance and then forwarded with its flag unchanged. A failure is only forwarded, leaving
 * the paint's current typeface in place.
 */
package app.font.appearance;

import android.graphics.Typeface;
import android.text.TextPaint;

import callback.FontRequestCallback;

public class TextPaintFontCallback extends FontRequestCallback {
    public final TextAppearance appearance;
    public final TextPaint paint;
    public final FontRequestCallback callback;

    public TextPaintFontCallback(TextAppearance appearance, TextPaint paint, FontRequestCallback cb) {
        super(1);
        this.appearance = appearance;
        this.paint = paint;
        this.callback = cb;
    }

    @Override
    public void onTypefaceRequestFailed(int reason) {
        this.callback.onTypefaceRequestFailed(reason);
    }

    @Override
    public void onTypefaceRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        // The paint is updated before forwarding, so the downstream callback sees it already
        // restyled.
        this.appearance.applyToPaint(this.paint, typeface);
        this.callback.onTypefaceRetrieved(typeface, fontResolvedSynchronously);
    }
}

/*
 * Relays a font request's outcome to a FontApplyCallback. A retrieved typeface is passed on as is,
 * and a failure passes the typeface given at construction instead. Nothing is passed once
 * cancelled is true.
 */
package app.font.appearance;

import android.graphics.Typeface;

import callback.FontRequestCallback;

public final class CancelableFontCallback extends FontRequestCallback {
    public final FontApplyCallback callback;
    public final Typeface typeface;
    /**
     * Written from outside; setting it before the request ends silences both result paths.
     */
    public boolean cancelled;

    public interface FontApplyCallback {
        void apply(Typeface typeface);
    }

    public CancelableFontCallback(FontApplyCallback callback, Typeface typeface) {
        super(1);
        this.typeface = typeface;
        this.callback = callback;
    }

    @Override
    public void onTypefaceRetrieved(Typeface retrievedTypeface, boolean fromMemoryCache) {
        if (!this.cancelled) {
            this.callback.apply(retrievedTypeface);
        }
    }

    @Override
    public void onTypefaceRequestFailed(int reason) {
        Typeface fallbackFont = this.typeface;
        if (!this.cancelled) {
            this.callback.apply(fallbackFont);
        }
    }
}

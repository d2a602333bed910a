/*
 * A custom View that draws one arc. progress and maxProgress are plain fields, and each setter
 * invalidates so onDraw redraws the ring. The ring is stroked inside the view's bounds, inset by
 * half the stroke width.
 */
package com.renneza.spywaredetector.utility.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A ring that fills clockwise from the top in proportion to progress / maxProgress.
 */
public class CircularProgressBar extends View {
    public int progress = 0;
    public int maxProgress = 100;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 6 dp stroke, converted to pixels by the display density.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        // Default ARGB colour until setProgressColor replaces it.
        paint.setColor(0xFF2E7D32);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /**
     * Takes a colour resource id.
     */
    public void setProgressColor(int colorRes) {
        // Resolves the resource through the context's theme-aware lookup; an id that isn't a
        // colour resource throws here.
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so insetting by half keeps the ring from being
        // clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Sweep is 360 * progress / maxProgress in float, starting from 12 o'clock: 25 of 100
        // gives 90 degrees, a quarter ring. A maximum of 0 draws nothing instead of dividing by
        // zero.
        canvas.drawArc(bounds, -90, maxProgress > 0 ? 360f * progress / maxProgress : 0, false, paint);
    }
}

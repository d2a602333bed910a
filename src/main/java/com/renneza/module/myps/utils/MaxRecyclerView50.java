/*
 * Builds a RecyclerView that may swap its height measure spec for an AT_MOST spec sized to half
 * the display height.
 */
package com.renneza.module.myps.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class MaxRecyclerView50 extends RecyclerView {
    public final Context context;
    /**
     * The constructor replaces this with half the display height in pixels; for a display 1999 px
     * tall, 999.5 is truncated to 999.
     */
    public int maxHeight = 200;

    public MaxRecyclerView50(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxHeight = (int) (size.y * .5);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The incoming spec is swapped only when its packed int value, mode bits included, is
        // greater than the built spec.
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec > maxHeightSpec ? maxHeightSpec : heightSpec);
    }
}

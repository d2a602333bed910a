/*
 * A ViewPager whose swiping can be switched off. While pagingEnabled is false, it neither
 * intercepts nor handles touches, so the user cannot swipe between pages. It starts enabled.
 */
package com.renneza.spywaredetector.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, && short-circuits and super is never called.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        // Takes effect from the next touch event.
        this.pagingEnabled = pagingEnabled;
    }
}

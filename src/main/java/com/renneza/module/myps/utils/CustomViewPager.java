/*
 * Builds a ViewPager whose swiping can be switched off at run time, and which can report the
 * adapter's page count.
 */
package com.renneza.module.myps.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true; while it is false both touch handlers return false, so the pager neither
     * intercepts nor consumes touches and swipes do not change the page.
     */
    public boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    public int getMaxItems() {
        // Returns 0 while no adapter is attached.
        if (getAdapter() != null) return getAdapter().getCount();
        else return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) return super.onInterceptTouchEvent(ev);
        else return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) return super.onTouchEvent(ev);
        else return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}

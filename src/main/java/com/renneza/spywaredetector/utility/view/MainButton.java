/*
 * A FrameLayout holding one centred, padded, white-text TextView that spans its width. Text,
 * background shape, click listener and enabled state are all applied to that child. setMode builds
 * a new rounded background each time, with one of three fixed colours.
 */
package com.renneza.spywaredetector.utility.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The app's main button: a rounded solid shape in the colour of its mode, with a text view that
 * takes the touch (clickView). Clicks and the enabled state are passed on to it.
 */
public class MainButton extends FrameLayout {

    public enum ButtonColor {Green, Red, Disabled}

    public final TextView clickView;

    public MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickView = new TextView(context);
        clickView.setGravity(Gravity.CENTER);
        clickView.setTextColor(Color.WHITE);
        // 12 dp on every side, rounded to whole pixels.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        clickView.setPadding(padding, padding, padding, padding);
        addView(clickView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Every button starts in Green mode until setMode is called.
        setMode(ButtonColor.Green);
    }

    public void setText(CharSequence text) {
        clickView.setText(text);
    }

    public void setMode(ButtonColor mode) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        // Any mode other than Green or Red, Disabled included, gets the third colour; setMode does
        // not change the enabled state.
        shape.setColor(mode == ButtonColor.Green ? 0xFF2E7D32 : mode == ButtonColor.Red ? 0xFFC62828 : 0xFF757575);
        clickView.setBackground(shape);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes on the child, which spans the frame's width and becomes the clickable
        // view.
        clickView.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The frame and the child are both updated, so the child's click handling matches the
        // button's enabled state.
        super.setEnabled(enabled);
        clickView.setEnabled(enabled);
    }
}

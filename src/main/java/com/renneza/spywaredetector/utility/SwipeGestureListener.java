package com.renneza.spywaredetector.utility;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.listeners.HomeSwipeListener;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();
        // Swipe angle in degrees: 0 is right, 90 is up
        double angle = ((Math.atan2(y1 - y2, x2 - x1) + Math.PI) * 180 / Math.PI + 180) % 360;
        SwipeDirection direction = SwipeDirection.fromAngle(angle);
        // This only works when the instance is a HomeSwipeListener; any other subclass throws
        // ClassCastException.
        HomeSwipeListener holder = (HomeSwipeListener) this;
        boolean result = false;
        // Only a left swipe acts, by clicking Home's status area, which opens the details. Other
        // directions return false and leave the fling unconsumed.
        if (direction == SwipeDirection.left) {
            holder.home.statusLayout.performClick();
            result = true;
        }
        return result;
    }

    public enum SwipeDirection {
        up, down, left, right;

        /**
         * Ranges are half-open, so 45 maps to up, 135 to left, 225 to down, and 315 to right.
         * Everything in [135, 225) is left.
         */
        public static SwipeDirection fromAngle(double angle) {
            if (inRange(angle, 45, 135)) {
                return SwipeDirection.up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return SwipeDirection.right;
            } else if (inRange(angle, 225, 315)) {
                return SwipeDirection.down;
            } else {
                return SwipeDirection.left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }
}

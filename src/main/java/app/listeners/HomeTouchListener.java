/*
 * Forwards every touch on the view to Home's gesture detector and always returns true, so the view
 * consumes each touch event itself.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.renneza.spywaredetector.activity.Home;

public class HomeTouchListener implements View.OnTouchListener {

    public final Home home;

    public HomeTouchListener(Home home) {
        this.home = home;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        home.gestureDetector.onTouchEvent(event);
        return true;
    }
}

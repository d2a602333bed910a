/*
 * SwipeGestureListener subclass that only keeps a Home reference and overrides none of the
 * parent's gesture handling.
 */
package app.listeners;

import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.utility.SwipeGestureListener;

public class HomeSwipeListener extends SwipeGestureListener {

    public final Home home;

    public HomeSwipeListener(Home home) {
        this.home = home;
    }
}

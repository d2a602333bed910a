package app.listeners;

import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.utility.SwipeGestureListener;

public class HomeHolder extends SwipeGestureListener {

    public final Home home;

    public HomeHolder(Home home) {
        this.home = home;
    }
}

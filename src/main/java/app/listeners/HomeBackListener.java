/*
 * Click listener tied to one Home activity; each click calls hideDetails, whichever view was
 * clicked.
 */
package app.listeners;

import android.view.View;

import com.renneza.spywaredetector.activity.Home;

public class HomeBackListener implements View.OnClickListener {

    public final Home home;

    public HomeBackListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.hideDetails();
    }
}

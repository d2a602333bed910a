/*
 * Click listener tied to one Home activity; each click calls showDetails, whichever view was
 * clicked.
 */
package app.listeners;

import android.view.View;

import com.renneza.spywaredetector.activity.Home;

public class HomeDetailsListener implements View.OnClickListener {

    public final Home home;

    public HomeDetailsListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.showDetails();
    }
}

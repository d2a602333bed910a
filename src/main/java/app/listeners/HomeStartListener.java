/*
 * Starts a scan on tap, but only when Home is neither showing details nor already scanning; in
 * every other state the tap does nothing.
 */
package app.listeners;

import android.view.View;

import com.renneza.spywaredetector.activity.Home;

public class HomeStartListener implements View.OnClickListener {

    public final Home home;

    public HomeStartListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        if (!home.detailsShown && !home.scanning) {
            home.startScan(true);
        }
    }
}

/*
 * Routes a main-button tap by the Home screen's state. With details shown, it refreshes the threat
 * list only when the device is not safe. During a scan it asks whether to stop; otherwise it
 * starts a scan.
 */
package app.listeners;

import android.view.View;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.activity.Home;

public class HomeMainButtonListener implements View.OnClickListener {

    public final Home home;

    public HomeMainButtonListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        if (home.detailsShown) {
            if (!DeviceStatus.instance.isSafe())
                home.threatAdapter.refresh();
        } else if (home.scanning)
            home.confirmStopScan();
        else {
            home.startScan(true);
        }
    }
}

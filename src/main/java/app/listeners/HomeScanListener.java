package app.listeners;

import android.view.View;

import com.renneza.spywaredetector.activity.Home;

public class HomeScanListener implements View.OnClickListener {

    public final Home home;

    public HomeScanListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.hideDetails();
    }
}

package app.listeners;

import android.view.View;

import com.renneza.spywaredetector.activity.Home;

public class HomeRefreshListener implements View.OnClickListener {

    public final Home home;

    public HomeRefreshListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.showDetails();
    }
}

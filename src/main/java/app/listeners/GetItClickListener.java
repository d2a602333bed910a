/*
 * Click listener tied to one Home activity: every click asks that Home to open an explicit Intent
 * for ActivityInApp through openScreen, with the first argument true.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.spywaredetector.activity.ActivityInApp;
import com.renneza.spywaredetector.activity.Home;

public class GetItClickListener implements View.OnClickListener {

    public final Home home;

    public GetItClickListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.openScreen(true, new Intent(home, ActivityInApp.class));
    }
}

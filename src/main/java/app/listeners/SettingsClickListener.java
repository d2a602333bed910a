/*
 * Opens the Settings screen when the view is clicked, passing true and an explicit intent for the
 * Settings activity to Home.openScreen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.activity.Settings;

public class SettingsClickListener implements View.OnClickListener {

    public final Home home;

    public SettingsClickListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.openScreen(true, new Intent(home, Settings.class));
    }
}

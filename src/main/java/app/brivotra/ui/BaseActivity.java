/*
 * Base for the app's screens. It creates one PreferencesStore per activity, tints the navigation
 * bar and tracks whether the screen is paused. Closing, whether by back, the toolbar home item or
 * closeActivity, finishes the activity with the close animation. Opening goes through
 * launchActivity with the open animation, and openScreen and openActivity both delegate to it.
 */
package app.brivotra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.R;

import common.PreferencesStore;

/**
 * Base activity with common setup.
 */
public class BaseActivity extends AppCompatActivity {
    // One store over the default preferences, read under the names the screens use.
    public PreferencesStore storage, prefs, preferencesStore;
    // Set while the screen is paused; ScanManager touches the UI only when it is false.
    public boolean paused;

    public void onBackPressed() {
        // The superclass handles back first; closeActivity then calls finish as well and sets the
        // close animation.
        super.onBackPressed();
        this.closeActivity(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three names refer to the same store, so a write through one is visible through the
        // others.
        storage = prefs = preferencesStore = new PreferencesStore(this);
        try {
            // Any exception from tinting is ignored, so onCreate still finishes and the vector
            // flag below is still set.
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } catch (Exception e) {
        }
        // This is a static, process-wide switch; it lets vector drawables load from resources on
        // compat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void onPause() {
        super.onPause();
        paused = true;
    }

    public void onResume() {
        super.onResume();
        paused = false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) item closes the screen the same way back does; other items go to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.closeActivity(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void closeActivity(boolean transition) {
        this.finish();
        if (transition) {
            // overridePendingTransition must be called right after finish or startActivity to
            // affect that transition.
            this.overridePendingTransition(R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
        }
    }

    public void launchActivity(boolean transition, Intent intent) {
        this.startActivity(intent);
        if (transition) {
            this.overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
        }
    }

    /**
     * Same behaviour as openActivity; both only call launchActivity.
     */
    public void openScreen(boolean transition, Intent intent) {
        launchActivity(transition, intent);
    }

    public void openActivity(boolean transition, Intent intent) {
        launchActivity(transition, intent);
    }
}

package app.brivotra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.c1_2;

import com.renneza.spywaredetector.R;

/**
 * Base activity with common setup.
 */
public class BaseActivity extends f.h_2 {

    /**
     * Back closes with the close transition.
     */
    public void onBackPressed() {
        q.b();
        this.finishActivity(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure setting the navigation bar color is ignored so that creation continues.
        try {
            this.getWindow().setNavigationBarColor(b0.a_2.b(this, R.color.colorPrimaryDark));
        } catch (Exception e) {
        }
        c1_2.a = true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // This item id finishes with the close transition; any other item goes to the superclass.
        if (item.getItemId() == 16908332) {
            this.finishActivity(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The transition is applied right after finish, as overridePendingTransition requires.
     */
    public void finishActivity(boolean transition) {
        this.finish();
        if (transition) {
            this.overridePendingTransition(R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
        }
    }

    /**
     * The transition is applied right after startActivity, as overridePendingTransition requires.
     */
    public void launchActivity(boolean transition, Intent intent) {
        this.startActivity(intent);
        if (transition) {
            this.overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
        }
    }
}

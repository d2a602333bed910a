package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.renneza.spywaredetector.R;

/**
 * The app's own rating prompt, for when the Play review flow is not available. Either answer
 * stores "ask_rating" false, so it is asked only once.
 */
public class RatingDialog extends AlertDialog.Builder {

    public RatingDialog(final Context context) {
        super(context);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Written before any navigation, so the flag is cleared even when opening the
                // store fails.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ask_rating", false).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        };
        setTitle(R.string.rate_title);
        setMessage(R.string.rate_message);
        setPositiveButton(R.string.rate, answer);
        setNegativeButton(R.string.not_now, answer);
    }
}

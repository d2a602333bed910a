/*
 * Static helpers for dp conversion, layout direction and night mode, package lookups, file
 * hashing, the Play in-app update check, action bar setup, toasts and view animations. They hold
 * no state except ToastUtil's static toast field, which remembers the last toast so the next
 * message can replace it. The nested empty subclasses inherit every static method, so a call
 * through any of those names runs the code here.
 */
package app.scan.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;

/**
 * Small helpers the screens and scans share. ScreenUtils, Helpers, Utility and DialogUtil are the
 * names some callers use for this same class.
 */
public class ActivityUtils {
    /**
     * Request code handed to startUpdateFlowForResult; the activity gets it back in
     * onActivityResult when the update flow returns.
     */
    public static final int UPDATE_REQUEST = 360;

    /**
     * Static methods are inherited, so ScreenUtils.dp(...) resolves to ActivityUtils.dp.
     */
    public static class ScreenUtils extends ActivityUtils {}

    public static class Helpers extends ActivityUtils {}

    public static class Utility extends ActivityUtils {}

    public static class DialogUtil extends ActivityUtils {}

    /**
     * Multiplies by the display density and rounds to the nearest pixel: 10 dp at density 2.75 is
     * 27.5, which rounds to 28.
     */
    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same conversion for fractional dp; Math.round of a double returns a long, hence the cast.
     * 1.5 dp at density 3 is 4.5, which rounds to 5.
     */
    public static int dpToPx(Context context, double value) {
        return (int) Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reads the direction from the current resource configuration, not from any view's own layout
     * direction.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The app's label, or the package name when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        // Looks up ApplicationInfo with no flags and then its label; only NameNotFoundException is
        // turned into the fallback.
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Alias of getAppName, with the same fallback to the package name.
     */
    public static String getAppLabel(Context context, String packageName) {
        return getAppName(context, packageName);
    }

    /**
     * Probes with getPackageInfo and treats NameNotFoundException as not installed; other
     * exceptions are not caught.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager manager) {
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The file's digest with the given algorithm, as lowercase hex.
     */
    public static String getFileHash(String algorithm, File file) throws Exception {
        // An unknown algorithm name throws NoSuchAlgorithmException here, before the file is
        // opened; it propagates through the throws clause.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // The file is streamed through the digest in 8 KiB chunks, so it is never held in memory
        // whole; try-with-resources closes the stream even when a read throws.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop; each pass feeds only the n
            // bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two zero-padded lowercase hex digits, and a negative byte prints its
        // unsigned value, so (byte) -1 gives "ff"; a 32-byte SHA-256 digest yields 64 characters.
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static String computeHash(String algorithm, File file) throws Exception {
        return getFileHash(algorithm, file);
    }

    /**
     * Upper-cases only the first character and keeps the rest as it is: "spy app" becomes "Spy
     * app". Null and "" come back unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static boolean isDarkMode(Context context) {
        // Masks the night bits out of uiMode, so an undefined night mode counts as not dark.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isScreenOn(Context context) {
        // isInteractive reports whether the device is awake for user interaction.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, because hideSoftInputFromWindow
        // needs a window token from this window.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Home checks for an app update when it opens.
     */
    public static void setup(Activity activity) {
        checkUpdate(activity);
    }

    /**
     * In-app updates from Play: when an update is available, Play's flexible update flow starts.
     * Without the Play Store the request fails and nothing is shown.
     */
    public static void checkUpdate(Activity activity) {
        // The lookup is asynchronous and has only a success listener, so a failed request is not
        // handled here.
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        // Runs later on the main thread with the captured activity; the flow starts only when an
        // update is available and the flexible type is allowed.
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    // Play shows its own update UI, and the result comes back to the activity with
                    // UPDATE_REQUEST; a SendIntentException is swallowed, so the check simply
                    // ends.
                    manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, UPDATE_REQUEST);
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        });
    }

    /**
     * setup, setTitle and the subclasses' setupToolbar all run the same code.
     */
    public static class ToolbarHelper {
        /**
         * Sets the action bar title and shows the home (up) button, which BaseActivity handles.
         */
        public static void setup(AppCompatActivity activity, String title) {
            // With no support action bar, for example under a theme without one and no toolbar
            // set, the call does nothing.
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setTitle(title);
                bar.setDisplayHomeAsUpEnabled(true);
            }
        }

        /**
         * Same as setup, so it also turns on the up button.
         */
        public static void setTitle(AppCompatActivity activity, String title) {
            setup(activity, title);
        }
    }

    public static class ToolbarUtility extends ToolbarHelper {}

    public static class Toolbars extends ToolbarHelper {
        public static void setupToolbar(AppCompatActivity activity, String title) {
            setup(activity, title);
        }
    }

    public static class DateFormats {
        public static String format(Context context, long time) {
            // Converts epoch milliseconds into the user's short date format, with no time of day.
            return android.text.format.DateFormat.getDateFormat(context).format(new Date(time));
        }
    }

    public static class PlayStore {
        public static boolean isAvailable(Context context) {
            // The Play Store counts as available exactly when its package is installed, as judged
            // by isPackageInstalled.
            return isPackageInstalled("com.android.vending", context.getPackageManager());
        }
    }

    public static class ToastUtil {
        /**
         * Last toast built by make; show cancels it first, so a second quick message replaces the
         * first instead of queueing behind it.
         */
        public static Toast toast;

        public static Toast make(Context context, String text, boolean longDuration) {
            // Builds but does not show the toast, and overwrites the static field even when the
            // caller never shows it.
            toast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            return toast;
        }

        public static void show(Context context, String text) {
            // Cancel must come before make: make overwrites the field, so cancelling afterwards
            // would cancel the new toast instead of the old one.
            cancel();
            make(context, text, false).show();
        }

        public static void cancel() {
            // The field is null until the first make.
            if (toast != null) toast.cancel();
        }
    }

    public static class ToastUtility extends ToastUtil {}

    public static class Notice {
        public static void show(Context context, String text) {
            // A short toast through ToastUtil, with the same replace-the-previous behaviour.
            ToastUtil.show(context, text);
        }
    }

    public static class ViewAnimations {
        /**
         * Fades the view out over duration ms, then hides it (GONE, or INVISIBLE when gone is false).
         */
        public static void fade(final View view, int duration, final boolean gone) {
            // withEndAction runs only when the fade finishes normally; if another animate() call
            // cancels it, the view stays visible at the alpha it had reached.
            view.animate().alpha(0f).setDuration(duration).withEndAction(() -> view.setVisibility(gone ? View.GONE : View.INVISIBLE));
        }

        public static void show(View view, int duration) {
            // Alpha is reset before the view becomes visible, so it doesn't flash at its old alpha
            // before fading in.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration);
        }

        public static void dim(View view, int duration, float alpha) {
            // Unlike show, alpha is not reset first: the view animates from its current alpha to
            // the target.
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(alpha).setDuration(duration);
        }

        /**
         * Animates the view's height from one percentage of its parent's height to another, then
         * passes the view to the optional listener.
         */
        public static void slide(final View view, int fromPercent, int toPercent, int duration, final View.OnClickListener end) {
            // Read once at the start, so the parent must be a View that is already laid out; a
            // parent height of 0 keeps the view at 0 height throughout.
            final int parentHeight = ((View) view.getParent()).getHeight();
            ValueAnimator animator = ValueAnimator.ofFloat(fromPercent, toPercent).setDuration(duration);
            animator.addUpdateListener(a -> {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each frame sets the height to that percent of the parent: a 1001 px parent at
                // 42.5 gives 425.425, truncated to 425 px.
                params.height = (int) (parentHeight * (float) a.getAnimatedValue() / 100);
                view.setLayoutParams(params);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The click listener serves as a completion callback and receives the animated
                    // view; onAnimationEnd also fires after a cancel.
                    if (end != null) end.onClick(view);
                }
            });
            animator.start();
        }
    }
}

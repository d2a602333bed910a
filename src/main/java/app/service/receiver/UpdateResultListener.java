/*
 * Reports signature update results to the user. A new version posts a notification, and otherwise
 * a toast appears when showErrors is set. Changed signatures with real-time protection on
 * broadcast a background check, and onFinished shows the update error toast only when showErrors
 * is set.
 */
package app.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.service.BackgroundService;

import app.scan.service.ScanCallbacks;

public class UpdateResultListener implements ScanCallbacks.ScanListener {

    public final Context context;
    public final boolean showErrors;

    public UpdateResultListener(Context context, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
    }

    @Override
    public void onResult(String version, boolean updated, boolean signaturesChanged) {
        if (updated) {
            BackgroundService.showSignatureUpdateNotification(context, version);
        } else if (showErrors) {
            Toast.makeText(context, context.getString(R.string.no_dd_live_signature_update), Toast.LENGTH_SHORT).show();
        }
        // The broadcast does not depend on showErrors, so callers that suppress toasts still
        // trigger the background check.
        if (signaturesChanged && Settings.isRealTimeEnabled(context)) {
            context.sendBroadcast(new Intent("com.renneza.spywaredetector.live_time").putExtra("check-background", true));
        }
    }

    @Override
    public void onFinished() {
        if (showErrors)
            Toast.makeText(context, R.string.error_update, Toast.LENGTH_SHORT).show();
    }
}

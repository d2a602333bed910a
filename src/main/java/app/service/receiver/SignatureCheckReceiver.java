/*
 * Starts a signature check when the broadcast arrives, first telling the user with a short toast.
 * The outcome is reported through an UpdateResultListener created with showErrors set.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.service.BackgroundService;

import app.velvera.signatures.SignatureUpdater;

public class SignatureCheckReceiver extends BroadcastReceiver {

    public final BackgroundService service;

    public SignatureCheckReceiver(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(service, service.getString(R.string.checking_signatures) + "...", Toast.LENGTH_SHORT).show();
        // Because showErrors is true, "no update" and failure outcomes are shown to the user as
        // toasts.
        SignatureUpdater.checkSignatures(context, true, new UpdateResultListener(context, true));
    }
}

package app.scan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.velvera.signatures.SignatureUpdater;

import java.util.ArrayList;

/**
 * Runs a signature check when its broadcast arrives and forwards the results to the listener, if
 * one is set.
 */
public class UpdateReceiver extends BroadcastReceiver
{
    public final ScanCallbacks.ScanListener listener;
    public final ArrayList packageList;
    public final SignatureAlarmScheduler outer;

    public UpdateReceiver(SignatureAlarmScheduler outer, ScanCallbacks.ScanListener scanListener, ArrayList PackageList)
    {
        this.outer = outer;
        this.listener = scanListener;
        this.packageList = PackageList;
    }

    public void onReceive(Context context, Intent intent)
    {
        SignatureUpdater.checkSignatures(context, false, new ScanCallbacks.ScanListener()
                {
                    public void onFinished()
                    {
                        final ScanCallbacks.ScanListener kscallbacks = UpdateReceiver.this.listener;
                        if (kscallbacks != null)
                            kscallbacks.onFinished();
                        // Both the finish and each result re-arm the next update alarm, whether or
                        // not a listener is set.
                        outer.scheduleSignatureUpdate(packageList);
                    }

                    public void onResult(final String getPackageName, final boolean expected, final boolean isOtherService)
                    {
                        final ScanCallbacks.ScanListener kscallbacks = UpdateReceiver.this.listener;

                        if (kscallbacks != null)
                            kscallbacks.onResult(getPackageName, expected, isOtherService);
                        outer.scheduleSignatureUpdate(packageList);
                    }
                }
                );
    }
}

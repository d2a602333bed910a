/*
 * On each received broadcast, runs a signature check and relays its finished or result callback to
 * the optional listener. It then schedules the next update with the same hours, so every alarm
 * firing sets up the next one.
 */
package app.scan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.velvera.signatures.SignatureUpdater;

import java.util.ArrayList;

public class UpdateReceiver extends BroadcastReceiver
{
    public final ScanCallbacks.ScanListener listener;
    /**
     * Raw list handed to scheduleSignatureUpdate, which reads each element as an Integer.
     */
    public final ArrayList updateHours;
    public final SignatureAlarmScheduler scheduler;

    public UpdateReceiver(SignatureAlarmScheduler scheduler, ScanCallbacks.ScanListener scanListener, ArrayList updateHours)
    {
        this.scheduler = scheduler;
        this.listener = scanListener;
        this.updateHours = updateHours;
    }

    public void onReceive(Context context, Intent intent)
    {
        SignatureUpdater.checkSignatures(context, false, new ScanCallbacks.ScanListener()
                {
                    public void onFinished()
                    {
                        final ScanCallbacks.ScanListener scanListener = UpdateReceiver.this.listener;
                        if (scanListener != null)
                            scanListener.onFinished();
                        // Rescheduling follows the listener call, so an exception thrown by the
                        // listener skips it.
                        scheduler.scheduleSignatureUpdate(updateHours);
                    }

                    public void onResult(final String version, final boolean updated, final boolean signaturesChanged)
                    {
                        final ScanCallbacks.ScanListener scanListener = UpdateReceiver.this.listener;

                        if (scanListener != null)
                            scanListener.onResult(version, updated, signaturesChanged);
                        // As in onFinished, the next alarm is set only after the listener returns.
                        scheduler.scheduleSignatureUpdate(updateHours);
                    }
                }
                );
    }
}

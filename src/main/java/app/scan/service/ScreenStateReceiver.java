/*
 * Listens for screen on and off broadcasts and, when the screen state really changes, asks the
 * BackgroundService to update its widget. The starting state is read from the scheduler's
 * application context at construction, so the first broadcast is compared against the real state.
 */
package app.scan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scan.service.ActivityUtils.ScreenUtils;
import app.service.receiver.ServiceListener;
import com.renneza.spywaredetector.service.BackgroundService;

public class ScreenStateReceiver extends BroadcastReceiver
{
    public boolean screenOn;
    public final ScanCallbacks.ServiceTarget listener;

    public ScreenStateReceiver(SignatureAlarmScheduler scheduler, ScanCallbacks.ServiceTarget serviceTarget)
    {
        this.listener = serviceTarget;
        this.screenOn = ScreenUtils.isScreenOn(scheduler.context);
    }

    public void onReceive(Context context, Intent intent)
    {
        // SCREEN_ON and SCREEN_OFF are handled. The state is re-read, so repeated broadcasts
        // without a change do nothing.
        if ("android.intent.action.SCREEN_ON".equals(intent.getAction()) || "android.intent.action.SCREEN_OFF".equals(intent.getAction()))
        {
            boolean nowOn = ScreenUtils.isScreenOn(context);
            if (this.screenOn != nowOn)
            {
                this.screenOn = nowOn;
                // The listener must be a ServiceListener, because it is cast here to reach its
                // service.
                BackgroundService service = ((ServiceListener) this.listener).service;
                service.updateWidget(true);
            }
        }
    }
}

/*
 * Base for monitors that keep a broadcast receiver registered only while it is needed. Subclasses
 * supply onReceive, and updateRegistration brings the registration in line with forceRegistered
 * and the listener set.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

import w1.Logger;

public abstract class BroadcastStateMonitor<StateT> {
    public final Logger mainThread;
    public final Set<StateListener<StateT>> listeners = new HashSet<>();
    public final IntentFilter intentFilter;
    public final Context context;

    public StateReceiver receiver = null;
    public volatile boolean forceRegistered = false;

    public abstract void onReceive(Context context, Intent intent);

    public BroadcastStateMonitor(Logger mainThread, IntentFilter intentFilter, Context context) {
        this.mainThread = mainThread;
        this.intentFilter = intentFilter;
        // The application context is kept when there is one, so the registration is not tied to a
        // shorter-lived context; if it is null, the given context is used.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) applicationContext = context;
        this.context = applicationContext;
    }

    public final void updateRegistration() {
        boolean shouldBeRegistered = forceRegistered || !listeners.isEmpty();

        // The null check stops repeated calls from registering twice; the block below removes the
        // registration once no listener remains and nothing forces it.
        if (shouldBeRegistered && receiver == null) {
            receiver = new StateReceiver(this);
            context.registerReceiver(receiver, intentFilter);
        }

        if (!forceRegistered && listeners.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

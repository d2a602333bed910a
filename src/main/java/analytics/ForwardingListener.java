/*
 * Forwards each event to the relay's target unless its origin is null or "crash" or its name is in
 * the excluded set, packing name, timestamp and parameters into one Bundle sent under code 3.
 */
package analytics;

import android.os.Bundle;

import d6.EventSink;

import j4.a_2;

public final class ForwardingListener implements a_2.a_3 {
    public final EventRelay relay;

    @Override
    public final void a(String origin, String name, Bundle params, long timestamp) {
        if (origin == null || origin.equals("crash") || EventNames.excluded.contains(name))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putLong("timestampInMillis", timestamp);
        bundle.putBundle("params", params);

        ((EventSink) relay.target).send(3, bundle);
    }

    public ForwardingListener(EventRelay eventRelay) {
        this.relay = eventRelay;
    }
}

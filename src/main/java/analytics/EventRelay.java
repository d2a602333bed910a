/*
 * Builds a ForwardingListener around itself and passes it to the connector, so events can reach
 * the stored target.
 */
package analytics;

import a6.EventBridge;

public final class EventRelay {
    public final EventBridge.Target target;

    public EventRelay(j4.a_2 analyticsConnector, EventBridge.Target target) {
        this.target = target;
        analyticsConnector.a(new ForwardingListener(this));
    }
}

/*
 * Holds the set of event names allowed through and the target they go to, and on construction
 * passes a new FilteredEventListener wrapping itself to the connector.
 */
package analytics;

import a6.EventBridge;

import java.util.HashSet;
import java.util.Set;

public final class EventFilter {
    public final Set<String> allowedEvents;
    public final EventBridge.Target target;

    public EventFilter(j4.a_2 analyticsConnector, EventBridge.Target target) {
        this.target = target;
        this.allowedEvents = new HashSet<>();
        analyticsConnector.a(new FilteredEventListener(this));
    }
}

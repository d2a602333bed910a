/*
 * Passes on only events whose names are in the owning EventFilter's set, sending each to the
 * filter's target as one mapped name under code 2.
 */
package analytics;

import android.os.Bundle;

import d6.EventSink;

import j4.a_2;

import k4.EventNameMapper;

public final class FilteredEventListener implements a_2.a_3 {
    public final EventFilter filter;

    @Override
    public final void a(String origin, String name, Bundle params, long timestamp) {
        // EventFilter creates this set empty, so nothing passes until names are added to it.
        if (!filter.allowedEvents.contains(name)) return;

        Bundle bundle = new Bundle();
        String mappedName = EventNameMapper.mapEventName(name);
        // When the mapper returns null, the raw event name is sent instead.
        bundle.putString("events", mappedName != null ? mappedName : name);
        ((EventSink) filter.target).send(2, bundle);
    }

    public FilteredEventListener(EventFilter eventFilter) {
        this.filter = eventFilter;
    }
}

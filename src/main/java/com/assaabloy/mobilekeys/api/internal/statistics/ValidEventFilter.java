package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/** The names of the events that may be tracked, as the server sends them ({"events": [...]}). */
public class ValidEventFilter {
    private final Set<String> events;

    public ValidEventFilter(Set<String> events) {
        // The set is kept as passed, not copied, and null is accepted.
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}

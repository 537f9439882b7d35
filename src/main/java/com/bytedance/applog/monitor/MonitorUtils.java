/*
 * Chooses the name under which an event is counted by the monitor.
 */
package com.bytedance.applog.monitor;

import unnamed.BaseEvent;

/**
 * Monitor helper: the name under which an event is counted.
 */
public final class MonitorUtils {
    private MonitorUtils() {
    }

    /**
     * A custom event counts under its own event name, any other event under its class's simple
     * name, and a null event under an empty name.
     */
    public static String getEventName(BaseEvent event) {
        if (event instanceof unnamed.CustomEvent) {
            return ((unnamed.CustomEvent) event).getEvent();
        }
        return event == null ? "" : event.getClass().getSimpleName();
    }
}

package com.bytedance.applog.monitor;

import unnamed.BaseEvent;

/**
 * Monitor helper: the name under which an event is counted.
 */
public final class O000000o {
    private O000000o() {
    }

    public static String O000000o(BaseEvent event) {
        if (event instanceof unnamed.CustomEvent) {
            return ((unnamed.CustomEvent) event).getEvent();
        }
        return event == null ? "" : event.getClass().getSimpleName();
    }
}

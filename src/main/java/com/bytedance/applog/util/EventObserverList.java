/*
 * A composite observer: the instance calls it as one observer, and it passes each callback, in the
 * order observers were added, to every registered observer. Each call is wrapped so that an
 * observer that throws is skipped and the rest still run.
 */
package com.bytedance.applog.util;

import com.bytedance.applog.EventObserver;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The observers added to an instance; each received event is handed to all of them, one failing
 * observer not stopping the others.
 */
public class EventObserverList implements EventObserver {
    /**
     * Copy-on-write, so observers can be added during a dispatch; a dispatch works on the list as
     * it was when it began.
     */
    private final CopyOnWriteArrayList<EventObserver> observers = new CopyOnWriteArrayList<>();

    public void add(EventObserver observer) {
        // Null is ignored, and an observer already present is not added again, so it is never
        // called twice for one event.
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    @Override
    public void onEvent(long localTime, String event) {
        for (EventObserver o : observers) {
            try {
                o.onEvent(localTime, event);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onEventV3(long localTime, String event, JSONObject params) {
        for (EventObserver o : observers) {
            try {
                o.onEventV3(localTime, event, params);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onMiscEvent(long localTime, String logType, JSONObject params) {
        for (EventObserver o : observers) {
            try {
                o.onMiscEvent(localTime, logType, params);
            } catch (Throwable ignored) {
            }
        }
    }
}

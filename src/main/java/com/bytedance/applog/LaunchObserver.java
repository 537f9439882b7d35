/*
 * Called once per launch with the event name, its local time and whether it is the first cold
 * launch.
 */
package com.bytedance.applog;

/**
 * Launch observer: told of each app launch (event name, time, whether it is the first cold one).
 */
public interface LaunchObserver {
    void onLaunch(String event, long localTime, boolean coldFirst);
}

package com.bytedance.applog;

/**
 * Launch observer: told of each app launch (event name, time, whether it is the first cold one).
 */
public interface O0000o {
    void O000000o(String event, long localTime, boolean coldFirst);
}

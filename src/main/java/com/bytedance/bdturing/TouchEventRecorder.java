/*
 * Buffers raw touch samples from a view and hands a thinned set of them to EventUploader on the
 * shared worker thread. Recording stops while an upload is in flight. An upload is triggered by a
 * finger lift or by a full buffer, and the worker clears the buffer and re-enables recording when
 * done.
 */
package com.bytedance.bdturing;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class TouchEventRecorder implements View.OnTouchListener {

    class TouchEvent {
        float pressure;
        float touchMajor;
        float x;
        float y;
        long eventTime;
        int action;
    }

    private static int defaultMaxEvents = 6000;

    private int capacity;

    private List<TouchEvent> events = new ArrayList<>();

    private volatile boolean uploading = false;

    /**
     * Capacity is the larger of maxEvents and 6000: 100 gives 6000, and 8000 gives 8000.
     */
    public TouchEventRecorder(int maxEvents) {
        capacity = defaultMaxEvents;
        if (maxEvents > defaultMaxEvents) {
            capacity = maxEvents;
        }
    }

    /** Records the page's touches and lets the WebView handle them. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        record(event);
        return false;
    }

    public void record(MotionEvent event) {
        if (uploading) {
            return;
        }
        // Starting at ACTION_UP means that a full buffer, or an exception before the real action
        // is read, still counts as a gesture end and forces an upload.
        int action = MotionEvent.ACTION_UP;
        try {
            if (events.size() < capacity) {
                action = event.getAction();
                TouchEvent touchEvent = new TouchEvent();
                touchEvent.pressure = event.getPressure();
                touchEvent.touchMajor = event.getTouchMajor();
                touchEvent.x = event.getX();
                touchEvent.y = event.getY();
                touchEvent.eventTime = event.getEventTime();
                touchEvent.action = event.getAction();
                events.add(touchEvent);
                TuringLog.logDebug("onTouch", "events : " + events.size());
            }
        } catch (Exception e) {
        } finally {
            // upload once the gesture ends or the buffer is full
            if (action == MotionEvent.ACTION_UP) {
                uploading = true;
                upload();
            }
        }
    }

    private void upload() {
        try {
            VerifyWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int size = events.size();
                        double last = events.get(size - 1).eventTime;
                        // Walks from newest to oldest, keeping a sample only if it is no later
                        // than the threshold and then lowering the threshold by about 33 ms, so
                        // roughly one sample per 33 ms survives; the oldest is always kept.
                        // Example: times 0, 40, 90, 100 keep 100 (threshold becomes 66.67), drop
                        // 90, keep 40 (threshold becomes 6.67), and keep 0.
                        for (int i = size - 1; i >= 0; i--) {
                            TouchEvent touchEvent = events.get(i);
                            double current = touchEvent.eventTime;
                            if (last >= current || i == 0) {
                                EventUploader.addEvent(touchEvent.eventTime, touchEvent.pressure, touchEvent.touchMajor,
                                        touchEvent.action, touchEvent.x, touchEvent.y);
                                last = last - 33.3333;
                                TuringLog.logInfo("onTouch", "uploadEvent use " + touchEvent.eventTime + " " + touchEvent.action);
                            } else {
                                TuringLog.logInfo("onTouch", "uploadEvent abandon " + touchEvent.eventTime + " " + touchEvent.action);
                            }
                        }
                        events.clear();
                    } catch (Exception ignore) {
                    } finally {
                        // Resetting in finally re-enables recording even if the upload loop
                        // throws.
                        uploading = false;
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }
}

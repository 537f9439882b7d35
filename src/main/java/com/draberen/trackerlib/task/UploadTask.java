/*
 * Appends new events to a JSON-array string kept in prefs, then posts the whole array from a new
 * background thread. One static lock makes uploads from any number of instances run one at a time,
 * so two threads never read and rewrite the queue together. A task built without events only sends
 * what is already queued.
 */
package com.draberen.trackerlib.task;

import android.content.Context;

import com.draberen.trackerlib.Agent;
import com.draberen.trackerlib.TransportEntity;
import com.draberen.trackerlib.utils.LogUtils;
import com.draberen.trackerlib.utils.SharePreferenceManager;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Queues events in prefs ("tracker_pending") and posts everything queued as one JSON array; the
 * queue is cleared only after the server accepted it, so a failed upload is retried next time.
 */
public class UploadTask {
    private static final String URL_EVENTS = "https://tracker.example/v1/events";
    private static final String FILE = "tracker_pending";
    /**
     * Shared by all instances; it serializes each read, append, post and clear cycle.
     */
    private static final Object LOCK = new Object();
    private final TransportEntity[] transports;

    public UploadTask() {
        this(null);
    }

    public UploadTask(TransportEntity[] transports) {
        this.transports = transports;
    }

    public void runTask() {
        // Without an Agent context nothing is queued or sent, and events passed to the constructor
        // are dropped.
        final Context context = Agent.getInstance().getContext();
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    upload(context);
                }
            }
        }).start();
    }

    private void upload(Context context) {
        SharePreferenceManager prefs = SharePreferenceManager.getInstance();
        try {
            // Missing prefs default to "[]"; a string that is not a JSON array throws and is
            // caught below, so nothing is sent.
            JSONArray pending = new JSONArray(prefs.getString("events", FILE, context, "[]"));
            if (transports != null) {
                for (TransportEntity t : transports) {
                    pending.put(t.getJsonObject());
                }
                // New events are saved before posting, so they survive a failed request.
                prefs.putString("events", pending.toString(), FILE, context);
            }
            if (pending.length() == 0) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(URL_EVENTS).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Only the connect timeout is set; reads use the platform default.
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(pending.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any 2xx code empties the queue (integer division, e.g. 204 / 100 = 2); other codes
            // leave it for the next run.
            if (conn.getResponseCode() / 100 == 2) {
                prefs.putString("events", "[]", FILE, context);
            }
            conn.disconnect();
        } catch (Exception e) {
            // Network and JSON errors are only logged, and the queue stays as last saved.
            LogUtils.d("upload failed " + e);
        }
    }
}

/*
 * Background thread with its own Looper that delivers named events to listener lists. post and
 * postLazy send an event through the thread's Handler when a listener list exists for its name,
 * and otherwise keep it in a bounded pending list. On the looper thread, deliver hands each
 * listener its own copy of a JSON payload and puts back two special values that a text round trip
 * loses.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventThread extends Thread implements Handler.Callback {

    /**
     * One process-wide instance, built on the first get; building it starts the thread.
     */
    public static LazyValue<EventThread> sharedInstance = new LazyValue<EventThread>() {
        @Override
        protected EventThread create(Object... args) {
            return new EventThread();
        }
    };

    /**
     * Keyed by event name; only names present here are delivered, and the rest go to pending.
     */
    private final Map<String, List<Listener>> callbacks = new ConcurrentHashMap<String, List<Listener>>();
    private final LinkedList<Event> pending = new LinkedList<Event>();
    /**
     * Assigned on the looper thread inside run. Until then it is null, and events are delivered on
     * the posting thread.
     */
    private Handler handler;

    public EventThread() {
        this.start();
    }

    public void post(final String e, final Object v) {
        if (TextUtils.isEmpty(e)) {
            return;
        }
        Event ev = new Event(e, v);
        if (!callbacks.containsKey(e)) {
            this.cacheEvent(ev);
        } else {
            this.enqueue(ev);
        }
    }

    public void postLazy(final String e, final Supplier s) {
        if (TextUtils.isEmpty(e) || s == null) {
            return;
        }
        // The supplier runs at once on the calling thread, whether or not any listener exists for
        // the name.
        Object v = s.get();
        Event ev = new Event(e, v);
        if (!callbacks.containsKey(e)) {
            this.cacheEvent(ev);
        } else {
            this.enqueue(ev);
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was given. The looper must be prepared
        // before the Handler is created on this thread.
        super.run();
        Looper.prepare();
        this.handler = new Handler(this);
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Only message code 1 carries an event, and every message is reported as handled.
                this.deliver((Event) msg.obj);
                break;
            }
        }
        return true;
    }

    private void enqueue(Event ev) {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(1, ev);
            this.handler.sendMessage(msg);
        } else {
            this.deliver(ev);
        }
    }

    private void deliver(Event ev) {
        List<Listener> listeners = this.callbacks.get(ev.name);
        if (listeners == null) {
            return;
        }
        try {
            // The ids are collected once per event and shared by all listener copies; the byte
            // array is cloned once, and that clone is shared too.
            Set<Object> eventLocalIds = new HashSet<Object>();
            byte[] responseBytes = null;
            if ("applog_event_upload_eid".equals(ev.name)) {
                if (ev.data instanceof JSONObject && ((JSONObject) ev.data).has("$$EVENT_LOCAL_IDS")) {
                    Object ids = ((JSONObject) ev.data).opt("$$EVENT_LOCAL_IDS");
                    if (ids instanceof Collection<?>) {
                        eventLocalIds.addAll((Collection<?>) ids);
                    }
                }
            } else if ("applog_do_request_end".equals(ev.name)) {
                if (ev.data instanceof JSONObject && ((JSONObject) ev.data).has("responseByte")) {
                    Object bytes = ((JSONObject) ev.data).opt("responseByte");
                    if (bytes instanceof byte[]) {
                        responseBytes = ((byte[]) bytes).clone();
                    }
                }
            }

            for (Listener l : listeners) {
                if (ev.data instanceof JSONObject) {
                    try {
                        // Each listener gets a copy reparsed from the text form, so one listener's
                        // edits do not reach the next. A Collection or byte[] would come back as
                        // other JSON types, so the puts below restore them.
                        JSONObject copy = new JSONObject(ev.data.toString());
                        if (!eventLocalIds.isEmpty()) {
                            copy.put("$$EVENT_LOCAL_IDS", eventLocalIds);
                        }
                        if (responseBytes != null) {
                            copy.put("responseByte", responseBytes);
                        }
                        l.onEvent(copy);
                        continue;
                    } catch (JSONException ignored) {
                    }
                }
                // Non-JSON data, or JSON whose copy failed to parse, goes to the listener
                // unchanged.
                l.onEvent(ev.data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void cacheEvent(Event ev) {
        synchronized (this.pending) {
            // At most 100 events are kept; at the limit the oldest is dropped first.
            if (this.pending.size() >= 100) {
                this.pending.poll();
            }
            pending.add(ev);
        }
    }

    public interface Listener {

        void onEvent(Object data);
    }

    public interface Supplier {

        Object get();
    }

    private static class Event {
        String name;
        Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }
}

/*
 * EventReceiver consults it for each custom event, passing the params as JSON.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The app's own event filter: true drops the event before it is queued.
 */
public interface EventFilter {
    boolean filter(String event, JSONObject params);
}

/*
 * Receives page requests, tagged with a task id, and page notifications.
 */
package com.bytedance.feelgood;

public interface JsCallback {
    void handleRequest(String task_id, String schema);
    void handleNotify(String message);
}

/*
 * Reports statistics events in two forms: a short label/key/event triple, and a detailed form with
 * outcome, URL, log id, error and category.
 */
package com.bytedance.bdinstall;

public interface StatReporter {

    void reportEvent(String label, String key, String event);

    void reportEventDetail(
            boolean success,
            String url,
            String logId,
            String errMsg,
            String key,
            String metric,
            String category);
}

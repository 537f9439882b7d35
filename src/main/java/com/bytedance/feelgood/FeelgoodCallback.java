/*
 * Host-app hooks for one survey dialog: answering page requests, approving display, and receiving
 * show, error, result and status events.
 */
package com.bytedance.feelgood;

import android.webkit.WebView;

import unnamed.ErrorDetail;

public interface FeelgoodCallback {
    boolean onJsRequest(WebView view, String schema);
    boolean onShouldShow(String task_id);
    void onShow(String task_id);
    void onError(int code, String message, String task_id);
    void onResult(boolean result, ErrorDetail error, int code, String msg);
    void onStatus(boolean isAllow, String reason);
}

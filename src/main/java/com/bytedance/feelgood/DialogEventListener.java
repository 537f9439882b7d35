/*
 * Callbacks for one survey dialog; openWithEvent itself calls onWebViewError, onDialogWillOpen and
 * onDialogClosed.
 */
package com.bytedance.feelgood;

import android.webkit.WebView;

/**
 * What the app hears about one survey dialog opened for a triggered event: whether it may open,
 * that it opened, how it closed, messages from the page and the page's load errors.
 */
public interface DialogEventListener {
    boolean onDialogWillOpen(String taskId);

    void onDialogOpened(String taskId);

    void onDialogClosed(boolean isPositive, String taskId);

    boolean onMessage(WebView webView, String message);

    /**
     * openWithEvent passes a null taskId when it found no task to open.
     */
    void onWebViewError(int code, String msg, String taskId);
}

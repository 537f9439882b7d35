/*
 * Judges each page load by one flag: failed is cleared when a load starts and set by a main-frame
 * network or HTTP error, and onPageFinished counts the load as a success only if no such error
 * came first. Errors also reach the error view of a TwiceVerifyWebActivity when the page sits in
 * one.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity;

/**
 * WebView of the captcha page: JavaScript on; tells its VerifyCallback whether the page loaded
 * (onSuccess once it finished without a main-frame error) or failed (onError with the code).
 */
public class VerifyWebView extends WebView {
    /**
     * Set on the first clean finish and never cleared here, so it stays true across later loads.
     */
    protected boolean succeeded;
    private boolean failed;
    private VerifyCallback callback;
    private Activity parentActivity;

    public VerifyWebView(Context context) {
        this(context, null);
    }

    public VerifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset for every load so an error on an earlier page does not block success of
                // the next one.
                failed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed && callback != null) {
                    succeeded = true;
                    callback.onSuccess();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of images, scripts and other subresources are ignored; only the page
                // itself decides failure.
                if (request.isForMainFrame()) {
                    fail(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (request.isForMainFrame()) {
                    // Example: a 404 for the page calls onError(404, reason phrase), and the
                    // following onPageFinished reports no success.
                    fail(response.getStatusCode(), response.getReasonPhrase());
                }
            }
        });
    }

    private void fail(int code, String message) {
        failed = true;
        if (callback != null) {
            callback.onError(code, message);
        }
        if (parentActivity instanceof TwiceVerifyWebActivity) {
            ((TwiceVerifyWebActivity) parentActivity).showError(code);
        }
    }

    public void setVerifyCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    /** The twice-verify activity the page is shown in; it shows the load error. */
    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    /** Takes the new size (after an orientation change) at once. */
    public void resize(int width, int height, int oldWidth, int oldHeight) {
        // getLayoutParams is null until the view has a parent or params set, so this must run once
        // the view sits in a container.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
    }
}

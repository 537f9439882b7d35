/*
 * Hosts a web verification page inside a full-window dialog and passes its outcome to a JSON
 * result listener. The constructor captures the parameters and installs back-key handling.
 * onCreate inflates the layout, starts the spinner, registers configuration and lifecycle
 * callbacks, builds the JavaScript bridge and loads the URL. After that the page drives the dialog
 * through the bridge callbacks: size requests reveal and resize the web view, and a verify result
 * is forwarded to the listener before dismissing. dismiss tears down once, and the shared flags
 * dismissed, loadSuccess, feedbackClosed and orientationChanging tie these paths together.
 */
package com.bytedance.bdturing;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ScreenUtils;
import unnamed.VerifyParams;
import unnamed.PageRequest;
import unnamed.VerifyDataProvider;
import unnamed.JsCallback;
import unnamed.BridgeCallback;
import unnamed.JsBridgeMessage;
import unnamed.JsCallbackAdapter;

public class VerifyDialog extends Dialog {

    private VerifyParams verifyParams;

    private int verifyType;
    private String verifyUrl;
    private BridgeCallback jsBridge;
    private ImageView loadingView;
    private VerifyWebView webView;

    private TextView feedbackContent;
    private Button feedbackButton;
    private Button closeButton;

    private ViewGroup feedbackView;
    private FrameLayout dialogFrame;

    private Context context;
    private OnDismissListener dismissListener;
    /**
     * Set only by the web view's success callback; if still false at dismissal, the listener
     * receives failure code 3 and the close reason is reported.
     */
    private boolean loadSuccess = false;
    /**
     * Set after the page delivered a verify result, so that dismiss does not send the goToClose
     * message back to the page.
     */
    private boolean feedbackClosed = false;
    /**
     * Makes dismiss's teardown run at most once and turns already-posted resize runnables into
     * no-ops.
     */
    private boolean dismissed = false;
    /**
     * Raised when an orientation change is sent to the page; the next size request then resizes
     * from the current pixel size and clears it.
     */
    private boolean orientationChanging = false;
    private String errorMessage = null;

    private TouchEventRecorder touchHandler = null;
    /**
     * Starts as CLOSE_REASON_APP and is overwritten by button clicks, the back key and touches;
     * dismiss sends its name to the page and may report it.
     */
    private VerifyReporter.CloseReason closeReason = VerifyReporter.CloseReason.CLOSE_REASON_APP;
    private int screenWidth;
    /**
     * Nulled after the first delivery, so this class gives the listener at most one outcome.
     */
    private JsonResultListener resultCallback;
    private ActivityLifecycleTracker timeoutHelper;

    /**
     * Everything is read from the params, including the context; the key listener is installed
     * here so back presses are handled from the first show.
     */
    public VerifyDialog(VerifyParams verifyParams, JsonResultListener jsonResultListener) {
        super(verifyParams.getContext(), R.style.VerifyDialogTheme);
        this.verifyParams = verifyParams;
        verifyType = this.verifyParams.getVerifyType();
        verifyUrl = this.verifyParams.getUrl();
        resultCallback = jsonResultListener;
        screenWidth = ScreenUtils.getScreenWidth(this.verifyParams.getContext());
        timeoutHelper = new ActivityLifecycleTracker(this.verifyParams.getContext());
        context = verifyParams.getContext();
        setupKeyListener();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_verify_dialog, (ViewGroup) null));
        setFullWindow();
        // Must run before showLoading and the bridge creation, which use loadingView, dialogFrame
        // and webView; those stay null until found.
        bindViews();
        showLoading();
        if (verifyParams.getContext() != null) {
            verifyParams.getContext().registerComponentCallbacks(componentCallbacks);
        }
        // Registered here and unregistered and nulled in dismiss.
        timeoutHelper.register();
        setCanceledOnTouchOutside(verifyParams.isCanceledOnTouchOutside());
        setCancelable(true);
        // The bridge routes page calls to jsCallback and needs the bound web view; callJs returns
        // false until it exists.
        jsBridge = new BridgeCallback(jsCallback, webView);
        TuringLog.logInfo("VerifyDialog", "loadUrl = " + verifyUrl);
        webView.loadUrl(verifyUrl);
        // In full-window mode the web view takes the display's pixel size and is shown at once,
        // without waiting for the page's size request.
        if (verifyParams.isFullWindow()) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.width = displayMetrics.widthPixels;
            layoutParams.height = displayMetrics.heightPixels;
            webView.setLayoutParams(layoutParams);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The window fills the screen; the visible size of the verification is controlled through the
     * web view's layout params instead.
     */
    private void setFullWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    private void showLoading() {
        // The spinner turns 0 to 360 degrees about its centre, one turn per 1000 ms, repeated
        // forever at constant speed; without loading it is simply hidden.
        if (verifyParams.needsLoading()) {
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingView.startAnimation(rotateAnimation);
            // semi-transparent black mask
            dialogFrame.setBackgroundColor(-2013265920);
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Called from the posted resize runnables once the page reports its size; the mask colour is
     * applied only when isLoadingBackground is set.
     */
    private void hideLoading() {
        if (verifyParams.needsLoading()) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
        if (verifyParams.isLoadingBackground()) {
            dialogFrame.setBackgroundColor(-2013265920);
        }
    }

    private void bindViews() {
        feedbackView = (ViewGroup) findViewById(R.id.view_feedback);
        feedbackContent = (TextView) findViewById(R.id.text_feedback_content);
        feedbackButton = (Button) findViewById(R.id.btn_feedback);
        closeButton = (Button) findViewById(R.id.btn_feedback_close);
        loadingView = (ImageView) findViewById(R.id.loading);
        webView = (VerifyWebView) findViewById(R.id.verify_webview);
        dialogFrame = (FrameLayout) findViewById(R.id.dialog_framelayout);
        // One listener serves both buttons; the clicked id sets the close reason before dismiss,
        // which reads it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btn_feedback_close) {
                    closeReason = VerifyReporter.CloseReason.CLOSE_FB_CLOSE;
                } else if (id == R.id.btn_feedback) {
                    closeReason = VerifyReporter.CloseReason.CLOSE_FB_FEEDBACK;
                }
                dismiss();
            }
        };
        feedbackButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);
        webView.setVerifyCallback(webViewCallback);
        // The same recorder also receives dialog-level touches from onTouchEvent.
        touchHandler = new TouchEventRecorder(verifyParams.getEventSink());
        webView.setOnTouchListener(touchHandler);
    }

    /**
     * Page sizes are in dp and ignored once dismissed or hidden; for example 300 by 200 at density
     * 2.0 becomes 600 by 400 pixels. Full-window mode substitutes MATCH_PARENT, whose negative
     * value skips the scaling.
     */
    private void changeDialog(int width, int height, final boolean animate) {
        TuringLog.logDebug("VerifyDialog", "changeDialog width = " + width + ", height = " + height);
        if (!dismissed && isShowing()) {
            if (verifyParams.isFullWindow()) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // sizes from the page are in dp
            if (width > 0 && height > 0) {
                float density = ScreenUtils.getDensity(context);
                width = Math.round(((float) width) * density);
                height = Math.round(density * ((float) height));
            }
            final ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // During an orientation change with a laid-out view, the web view resizes from its
            // current pixel size straight to the new one, and the flag is cleared so later
            // requests take the normal path.
            if (orientationChanging && layoutParams.width > 0 && layoutParams.height > 0) {
                webView.resize(width, height, layoutParams.width, layoutParams.height);
                orientationChanging = false;
                return;
            }
            final int newWidth = width;
            final int newHeight = height;
            // The size is applied on the view's thread; dismissed is checked again because
            // dismissal can happen before the runnable runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        hideLoading();
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;
                        webView.setLayoutParams(layoutParams);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Drops the context and releases the bridge; once both are null further calls return early,
     * and callJs then returns false. Synchronized on the dialog because both the page's close
     * callback and dismiss reach it.
     */
    public synchronized void clearResource2() {
        TuringLog.logInfo("VerifyDialog", "clearResource()");
        if (context == null && jsBridge == null) {
            return;
        }
        context = null;
        if (jsBridge != null) {
            jsBridge.release();
        }
        jsBridge = null;
    }

    /**
     * Returns whether the message was handed to the bridge.
     */
    public boolean callJs(String message) {
        if (jsBridge != null) {
            jsBridge.send(message);
            return true;
        }
        TuringLog.logError("VerifyDialog", "(mJsBridge == null) ");
        return false;
    }

    /**
     * A JSONException is only printed, and the message is still sent with whatever params holds.
     */
    private void notifyGoToClose(String style) {
        JSONObject params = new JSONObject();
        try {
            params.put("style", style);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(JsBridgeMessage.toJsonString(1, "bytedcert.goToClose", "call", params, "bytedcert.goToClose"));
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            // The web view is removed from its parent on a later frame; the runnable keeps its own
            // reference because the field is nulled straight away, which is why later code checks
            // webView for null.
            getWindow().getDecorView().post(new Runnable() {
                private WebView capturedWebView = webView;

                @Override
                public void run() {
                    TuringLog.logWarning("VerifyDialog", "remove webview");
                    if (capturedWebView != null) {
                        ViewParent parent = capturedWebView.getParent();
                        if (parent != null && (parent instanceof ViewGroup)) {
                            ((ViewGroup) parent).removeView(capturedWebView);
                        }
                    }
                }
            });
            webView = null;
        }
        if (!dismissed) {
            dismissed = true;
            if (isShowing()) {
                try {
                    // Exceptions from the framework dismissal are logged and swallowed so that the
                    // remaining teardown still runs.
                    super.dismiss();
                } catch (Exception e) {
                    TuringLog.logWarning("BdTuring", "an exception caught in the stage of VerifyDialog dismissing.");
                }
            }
            if (verifyParams.getContext() != null) {
                verifyParams.getContext().unregisterComponentCallbacks(componentCallbacks);
            }
            if (timeoutHelper != null) {
                timeoutHelper.unregister();
                timeoutHelper = null;
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
            // Queues worker message 1 with this dialog, 10000 ms later; message 3 is sent without
            // delay at the end of teardown.
            VerifyWorkerThread.getInstance().sendDelayedMessage(1, this, 10000L);
            // If the page never loaded and no outcome was delivered, the listener gets failure
            // code 3 with no data.
            if (resultCallback != null && !loadSuccess) {
                resultCallback.onFailure(3, null);
                resultCallback = null;
            }
            // Unless the page itself ended with a verify result, it is told the close reason's
            // name.
            if (!feedbackClosed) {
                notifyGoToClose(closeReason.getName());
            }
            // The close reason is reported and the bridge released here only when the page never
            // loaded; otherwise the bridge lives until the page's onClose. goToClose is sent
            // before this release, so it can still go out.
            if (!loadSuccess) {
                VerifyReporter.reportCloseReason(closeReason);
                clearResource2();
            }
            VerifyWorkerThread.getInstance().sendMessage(3, null);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Kept in a field rather than passed to Dialog; dismiss and onOpenPage invoke it directly.
        dismissListener = onDismissListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Dialog receives touches that no child view consumed, such as those on the mask; each one
        // is recorded. When outside touches cancel, the close reason is set first, depending on
        // whether the feedback view is showing.
        touchHandler.record(motionEvent);
        if (verifyParams.isCanceledOnTouchOutside()) {
            if (feedbackView.getVisibility() == View.VISIBLE) {
                closeReason = VerifyReporter.CloseReason.CLOSE_FB_MASK;
            } else {
                closeReason = VerifyReporter.CloseReason.CLOSE_REASON_MASK;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    private void setupKeyListener() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int code, KeyEvent keyEvent) {
                int keyCode = keyEvent.getKeyCode();
                int action = keyEvent.getAction();
                // On back-key release, a web view with history navigates back and consumes the
                // key, keeping the dialog open. Otherwise the reason is set and false lets
                // Dialog's default cancellation proceed.
                if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
                    if (feedbackView.getVisibility() == View.VISIBLE) {
                        closeReason = VerifyReporter.CloseReason.CLOSE_FB_SYSTEM;
                    } else if (webView == null || !webView.canGoBack()) {
                        closeReason = VerifyReporter.CloseReason.CLOSE_REASON_BACK;
                    } else {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Handlers for calls the page makes through the bridge.
     */
    private JsCallback jsCallback = new JsCallbackAdapter() {
        @Override
        public void onOpenPage(String url, JsonResultListener jsonResultListener) {
            // Both request flags are cleared, and the dismiss listener is notified without
            // dismissing this dialog; the manager then opens the page with the caller's listener.
            PageRequest pageRequest = new PageRequest(url);
            pageRequest.setFlagOne(false);
            pageRequest.setFlagTwo(false);
            dismissListener.onDismiss(VerifyDialog.this);
            VerifyManager.getInstance().openPage(verifyParams.getContext(), pageRequest, jsonResultListener);
        }

        @Override
        public void onVerifyResult(int code, String message, String extra, String token, String mobile) {
            boolean success = true;
            if (code != 0) {
                success = false;
            }
            VerifyReporter.reportStatus(code);
            if (resultCallback != null) {
                if (success) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("token", token);
                        result.put("mobile", mobile);
                    } catch (JSONException e) {
                        TuringLog.logException(e);
                    }
                    resultCallback.onSuccess(code, result);
                } else {
                    resultCallback.onFailure(code, null);
                }
                resultCallback = null;
            }
            feedbackClosed = true;
            dismiss();
        }

        @Override
        public void onRequestVerifyParams(JsBridgeMessage jsBridgeMessage) {
            // Replies with the configured JSON for this dialog's verify type as the message's
            // callback.
            jsBridgeMessage.sendCallback(1, VerifyManager.getInstance().getConfig().getJson(verifyType));
        }

        @Override
        public void onRequestVerifyData() {
            // Sent only when the params object also implements VerifyDataProvider and returns
            // non-null data.
            if (verifyParams instanceof VerifyDataProvider) {
                JSONObject verifyData = ((VerifyDataProvider) verifyParams).getVerifyData();
                if (verifyData != null) {
                    String jsonString = JsBridgeMessage.toJsonString(1, "bytedcert.verifyData", "call", verifyData, "bytedcert.verifyData");
                    callJs(jsonString);
                }
            }
        }

        @Override
        public void onWebContentResize(int width, int height) {
            // Content sizes go to changeDialogV2 unscaled, while onResize sizes are scaled from
            // dp.
            changeDialogV2(width, height);
        }

        @Override
        public void onResize(int width, int height) {
            changeDialog(width, height, false);
        }

        @Override
        public void onClose() {
            // The page's close releases the bridge even if the dialog is still showing.
            clearResource2();
        }
    };

    /**
     * Receives the web view's load outcome, which decides dismiss's failure handling.
     */
    private VerifyCallback webViewCallback = new VerifyCallback() {
        @Override
        public void onSuccess() {
            loadSuccess = true;
            VerifyReporter.reportStatusMessage(0, "success");
        }

        @Override
        public void onError(int code, String message) {
            loadSuccess = false;
            if (!dismissed) {
                // The message is formed only while the dialog is not dismissed.
                errorMessage = getErrorMessage(code);
            }
            VerifyReporter.reportStatusMessage(code, message);
        }
    };

    /**
     * Registered on the params context in onCreate and unregistered in dismiss.
     */
    private ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
        @Override
        public void onLowMemory() {
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            // Only portrait or landscape is handled; portrait maps to 2 and landscape to 1, and
            // only verify type 2 forwards it, all other types return.
            boolean canOrientation = true;
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
                if (verifyParams.getVerifyType() != 2) {
                    canOrientation = false;
                }
                TuringLog.logDebug("VerifyDialog", "canOrientation: " + canOrientation);
                if (!canOrientation) {
                    return;
                }
                // tell the page about the orientation change
                JSONObject params = new JSONObject();
                try {
                    params.put("orientation", orientation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonString = JsBridgeMessage.toJsonString(1, "bytedcert.orientation_changing", "call", params, "bytedcert.orientation_changing");
                // Set before sending so that the page's following size request takes the resize
                // branch.
                orientationChanging = true;
                callJs(jsonString);
                VerifyReporter.reportOrientation(orientation);
            }
        }
    };

    /**
     * Works like changeDialog, but the page's sizes are used as pixels without density scaling;
     * full-window mode still forces MATCH_PARENT.
     */
    private void changeDialogV2(int width, int height) {
        TuringLog.logDebug("VerifyDialog", "changeDialogV2 webContentWidth = " + width + ", webContentHeight = " + height);
        if (!dismissed && isShowing()) {
            if (verifyParams.isFullWindow()) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            final ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (orientationChanging && layoutParams.width > 0 && layoutParams.height > 0) {
                webView.resize(width, height, layoutParams.width, layoutParams.height);
                orientationChanging = false;
                return;
            }
            final int newWidth = width;
            final int newHeight = height;
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (!dismissed) {
                        hideLoading();
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;
                        webView.setLayoutParams(layoutParams);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private String getErrorMessage(int code) {
        // No space follows the prefix, so code 5 gives "Service error5, Please feed back to us".
        return "Service error" + code + ", Please feed back to us";
    }

    public VerifyParams getVerifyParams() {
        return verifyParams;
    }
}

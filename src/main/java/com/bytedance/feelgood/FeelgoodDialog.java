/*
 * Hosts a survey page in a full-screen dialog's WebView and connects that page to the host app.
 * The dialog loads a URL and shows either a spinner or an error panel with a refresh button. In
 * quiet mode, with progress disabled, each finished main page may open the dialog once the
 * deadline and the callback channels allow it. Pages talk back through the JsBridge interface:
 * requests are answered by replyToJs, and bridge messages by dispatchToWeb with app, task and user
 * data. Both reply paths post to the container view so the WebView is driven on the UI thread, and
 * each checks first whether the WebView has been destroyed.
 */
package com.bytedance.feelgood;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bytedance.feelgood.wrapper.DialogWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.BridgeMessage;
import unnamed.DialogHelper;
import unnamed.FeelGoodDialogConfig;
import unnamed.JsBridge;
import unnamed.MessageBuilder;
import unnamed.ResultCallback;
import unnamed.WebViewConfigurator;
import unnamed.WindowHelper;
import unnamed.WindowSetupCallback;

class FeelgoodDialog extends DialogWrapper 
{
    /**
     * Task config: its task id tags every listener call and page message, and its settings and
     * user event are sent to the page.
     */
    private FeelGoodDialogConfig    taskInfo;
    private AppInfo                 appInfo;

    /**
     * One of two independent callback channels. Where both are set, show() and the error hooks
     * notify both, while shouldShow asks only this one when it is present.
     */
    private FeelgoodCallback        listener;
    private WindowSetupCallback     windowCallback;
    private DialogEventListener     fallbackListener;

    private ResultCallback          resultCallback;
    private FrameLayout             container;
    private WebView                 webView;
    private FrameLayout             errorView;
    private ProgressBar             progressBar;
    /**
     * Mirrors whether the error panel is up, so showError ignores repeated requests for the same
     * state.
     */
    private boolean                 hasError = false;
    /**
     * Read through getCancelable and written only by setCancelable2. It is separate from the
     * dialog's own cancel setting.
     */
    private boolean                 cancelable = true;

    /**
     * Optional cut-off time. After it, shouldShow returns false, so a late page finish never opens
     * the dialog.
     */
    private Date                    deadline;

    /**
     * Last URL passed to loadUrl. The refresh button reloads it, and it is compared with finished
     * and failed URLs to tell the main page apart from other loads.
     */
    private String                  url;
    /**
     * The outer instance as seen from the inner WebViewClient, the same object as
     * FeelgoodDialog.this.
     */
    private FeelgoodDialog          self = this;


    /**
     * Also selects the mode. When true, the spinner and error panel are used. When false, the page
     * loads quietly, onPageFinished may open the dialog by itself, and errors do not raise the
     * panel.
     */
    private boolean                 progressEnabled = true;
    /**
     * Cleared by any error callback during a load and reset to true at the end of onPageFinished,
     * so it reflects only the load that just finished.
     */
    private boolean                 loadSucceeded   = true;
    private final String            TAG             = "ADFeelgoodDialog";

    FeelgoodDialog(Context context, AppInfo appInfo, FeelGoodDialogConfig config)
    {
        super(context, R.style.fg_CalendarTitleDialog);
        this.appInfo        = appInfo;
        this.taskInfo       = config;

        // Read before setupView so the hook can run after the default window settings are applied.
        this.windowCallback  = config.getWindowSetupCallback();
        setupView(context);
    }

    private void setupView(Context context)
    {
        container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fg_layout_feelgood, null, false);
        // Deferred through the view's message queue, so the attach runs after construction has
        // finished rather than inside the constructor.
        container.post(new Runnable() {
            @Override
            public void run()
            {
                WindowHelper.attach(container, getWindow());
            }
        });

        // The WebView is built in code and added last, so it fills the container and sits above
        // the inflated children. The layout supplies only the error panel and the spinner.
        webView                 = createWebView(context);
        FrameLayout.LayoutParams webContainerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webContainerParam);
        container.addView(webView);

        errorView               = container.findViewById(R.id.ll_fail);
        progressBar             = container.findViewById(R.id.progress);

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Tapping anywhere on the error panel closes the dialog; only the refresh button retries.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        container.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the error reloads the stored URL inside showError, so the spinner is
                // switched on to match.
                showError(false);
                updateProgress(true);
            }
        });

        setContentView(container);
        Window dialogWindow = getWindow();
        if (null != dialogWindow)
        {
            dialogWindow.setWindowAnimations(R.style.fg_dialogAnim);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width    = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height   = WindowManager.LayoutParams.MATCH_PARENT;
            lp.alpha    = 1.f;
            lp.dimAmount = 0.5f;
            dialogWindow.setAttributes(lp);

            // Runs after the defaults above, so the hook can override width, height or dim.
            WindowSetupCallback callback = windowCallback;
            if (null != callback) {
                callback.onWindowSetup(dialogWindow);
            }
        }
        setCancelable(true);
    }


    public void setListener(FeelgoodCallback listener)
    {
        this.listener = listener;
    }
    public void setFallbackListener(DialogEventListener fallbackListener)
    {
        this.fallbackListener = fallbackListener;
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
    }

    public void setDeadline(Date date)
    {
        deadline = date;
    }

    /**
     * The spinner shows only when progress is enabled and state is true. With progress disabled,
     * every call hides it.
     */
    private void updateProgress(boolean state)
    {
        if (!progressEnabled)
        {
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    public void setResultCallback(ResultCallback callback)
    {
        resultCallback = callback;
    }

    /**
     * Hiding the error also reloads url. The WebView becomes visible again only after a successful
     * onPageFinished, not here.
     */
    private void showError(boolean state)
    {
        if (hasError == state)
            return;
        hasError = state;

        if (null != webView)
        {
            if (state)
            {
                webView.setVisibility(View.GONE);
            } else {
                webView.loadUrl(url);
            }
        }

        errorView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    private WebView createWebView(Context context)
    {
        WebView webView = new WebView(context);
        // Transparent so the dimmed dialog background shows around the page content.
        webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        WebViewConfigurator.create(context).configure(webView);

        webView.setWebViewClient(new FeelgoodWebViewClient());
        webView.addJavascriptInterface(
                new JsBridge(this, new JsCallback() {
                    @Override
                    public void handleRequest(String task_id, String schema) {
                        // Starts false, so false is replied when neither handler is set. When both
                        // are set, both are called and the fallback's answer replaces the
                        // listener's.
                        boolean result = false;
                        FeelgoodCallback origin = listener;
                        if (null != origin)
                            result = origin.onJsRequest(webView, schema);
                        DialogEventListener listener = fallbackListener;
                        if (null != listener)
                            result = listener.onMessage(webView, schema);
                        replyToJs(task_id, result);
                    }

                    @Override
                    public void handleNotify(String message) {

                    }
                }, new BridgeCallback() {
                    @Override
                    public void onBridgeMessage(BridgeMessage msg) {
                        postBridgeMessage(msg);
                    }
                }),
                JsBridge.INTERFACE_NAME
        );
        return webView;
    }

    /**
     * Posted to the container so dispatchToWeb, and the WebView calls it makes, run on the UI
     * thread.
     */
    private void postBridgeMessage(final BridgeMessage msg)
    {
        container.post(new Runnable() {
            @Override
            public void run() {
                dispatchToWeb(msg);
            }
        });
    }

    private void replyToJs(final String taskId, final boolean result)
    {
        // Does nothing without a container. The WebView is checked inside the runnable because it
        // can be destroyed before the runnable runs.
        if (null != container) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    // The payload carries taskId as its callback id, so the page can match the
                    // boolean reply to its request.
                    MessageBuilder builder = MessageBuilder.create()
                            .setCallbackId(taskId)
                            .putParam("result", result);
                    if (null == webView)
                        return ;
                    final String jsString = "javascript:DpSdk2JSBridge._handleMessageFromApp(" + builder.toJson() + ")";
                    // evaluateJavascript needs KitKat (API 19). Older versions run the same script
                    // through a javascript: URL.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(jsString, null);
                    }else {
                        webView.loadUrl(jsString);
                    }
                }
            });
        }
    }

    private void dispatchToWeb(BridgeMessage msg)
    {
        // The page's callbackId is echoed back so the page can match this reply to its message.
        MessageBuilder builder = MessageBuilder.create()
                                .setCallbackId(msg.callbackId)
                                .putParam("channel", appInfo.getChannel())
                                .putParam("language", appInfo.getLanguage())
                                .putParam("taskID", taskInfo.getTaskId())
                                .putParam("taskSetting", taskInfo.getTaskSetting())
                                .putParam("nativePlatform", "android")
                                .putParam("appKey", appInfo.getAppKey());

        try {
            // Keys are merged in order: built-in fields, then user profile, then user event.
            // JSONObject.put replaces existing keys, so a profile entry user_id=7 overwrites the
            // built-in user_id with the string "7", and an event entry with the same key
            // overwrites both.
            JSONObject user_info = new JSONObject();
            user_info.put("user_id",appInfo.getUserId());
            user_info.put("user_name",appInfo.getUserName());
            user_info.put("web_id",appInfo.getWebId());

            user_info.put("os_name","android");
            user_info.put("os_version", Build.VERSION.RELEASE);
            user_info.put("device_name", Build.MODEL);

            if(appInfo!=null && appInfo.getAppVersion()!=null){
                user_info.put("app_version",appInfo.getAppVersion());
            }

            Map<String, Object> user_profile = appInfo.getUserProfile();
            if(user_profile!=null){
                Iterator<Map.Entry<String,Object>> iterator = user_profile.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<String,Object> entry = iterator.next();
                    String key = entry.getKey().toString();
                    // Values are sent as their toString text, so numbers and booleans reach the
                    // page as strings.
                    String value = entry.getValue().toString();
                    user_info.put(key,value);
                }
            }

            Map<String, Object> user_event = taskInfo.getUserEvent();
            if(user_event!=null){
                Iterator<Map.Entry<String,Object>> iterator = user_event.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<String,Object> entry = iterator.next();
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();
                    user_info.put(key,value);
                }
            }
            builder.putParam("user",user_info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The WebView may have been destroyed between posting and running.
        if (null == webView)
            return ;
        final String jsString = "javascript:DpSdk2JSBridge._handleMessageFromApp(" + builder.toJson() + ")";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsString, null);
        }else {
            webView.loadUrl(jsString);
        }

    }

    /**
     * Empty URLs and calls after destroyWebView are ignored, and the stored url stays unchanged.
     */
    public void loadUrl(String url)
    {
        if (null == webView || TextUtils.isEmpty(url))
            return ;
        this.url = url;
        webView.loadUrl(url);
    }

    /**
     * Nulls the field so later posted replies, loadUrl and showError skip the WebView.
     */
    public void destroyWebView() {
        if(null != webView){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public boolean getCancelable()
    {
        return cancelable;
    }

    /**
     * A passed deadline refuses without asking anyone; e.g. a deadline of 10:00 checked at 10:05
     * returns false. Otherwise listener decides if set, else fallback, else the answer is true. A
     * callback's answer is also passed to resultCallback; the deadline and default cases report
     * nothing.
     */
    private boolean shouldShow()
    {
        Date now = Calendar.getInstance().getTime();
        if (null != deadline && now.after(deadline))
            return false;

        FeelgoodCallback callback = listener;
        if (null != callback)
        {
            boolean r = callback.onShouldShow(taskInfo.getTaskId());
            ResultCallback call2 = resultCallback;
            if(null!=call2){
                call2.onResult(r);
            }
            return r;
        }
        DialogEventListener fallback = fallbackListener;
        if (null != fallback) {
            boolean r = fallback.onDialogWillOpen(taskInfo.getTaskId());
            ResultCallback call2 = resultCallback;
            if(null!=call2){
                call2.onResult(r);
            }
            return r;
        }
        return true;
    }

    @Override
    public void show() {
        // Listeners are told only after the window is shown, and both channels hear it, unlike
        // shouldShow, which asks only one.
        super.show();

        FeelgoodCallback callback = listener;
        if (null != callback)
        {
            callback.onShow(taskInfo.getTaskId());
        }
        DialogEventListener fallback = fallbackListener;
        if (null != fallback) {
            fallback.onDialogOpened(taskInfo.getTaskId());
        }
    }

    @Override
    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Drives the spinner, the error panel, error reporting and automatic opening from page-load
     * events.
     */
    private class FeelgoodWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            updateProgress(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateProgress(false);
            if (loadSucceeded && !progressEnabled && null != self.url && self.url.equals(url) && !self.isShowing() && shouldShow())
            {
                DialogHelper.showDialog(self);
            }
            // After a failed load the WebView keeps its current visibility, so an error panel
            // shown in its place stays in front.
            if (loadSucceeded) {
                self.webView.setVisibility(View.VISIBLE);
            }
            loadSucceeded = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // The base class applies its default handling, which cancels the load. The listeners
            // receive only the primary error code and the certificate text.
            super.onReceivedSslError(view, handler, error);
            if (null != listener) {
                listener.onError(error.getPrimaryError(), error.getCertificate().toString(), taskInfo.getTaskId());
            }

            if (null != fallbackListener) {
                fallbackListener.onWebViewError(error.getPrimaryError(), error.getCertificate().toString(), taskInfo.getTaskId());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Fires for any failed request, including sub-resources, so any failure blocks the
            // auto-open and visibility steps in onPageFinished. onErrorUrl raises the panel only
            // for the main URL.
            loadSucceeded = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onErrorUrl(request.getUrl());
            }
            if (null != listener) {
                listener.onError(error.getErrorCode(), error.getDescription().toString(), taskInfo.getTaskId());
            }

            if (null != fallbackListener) {
                fallbackListener.onWebViewError(error.getErrorCode(), error.getDescription().toString(), taskInfo.getTaskId());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // throw out , use onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) instead
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors such as 404 count as failures in the same way and are reported with
            // their status code and reason phrase.
            loadSucceeded = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onErrorUrl(request.getUrl());
            }
            if (null != listener) {
                listener.onError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), taskInfo.getTaskId());
            }
            if (null != fallbackListener) {
                fallbackListener.onWebViewError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), taskInfo.getTaskId());
            }
        }

        /**
         * 返回 false：表示为默认的方式处理 Http 的 302 临时重定向，
         * 返回 true：以为本次的请求终止，交给开发者自定义处理该重定向
         * @param view
         * @param request
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        private void onErrorUrl(Uri url)
        {
            // Only the main URL raises the panel, and only when progress is enabled. In quiet mode
            // a failure just keeps the dialog closed.
            if (null != self.url && self.url.equals(url.toString()) && progressEnabled)
            {
                showError(true);
            }
        }


        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true keeps the app process alive after the renderer dies. The dead WebView
            // is removed and destroyed so that it is not used afterwards.
            if (null != container) {
                container.removeView(view);
            }
            // The dialog's own WebView goes through destroyWebView, which also clears the field;
            // any other view is destroyed directly.
            if (view == webView) {
                destroyWebView();
            } else {
                view.destroy();
            }
            return true;
        }
    }


}

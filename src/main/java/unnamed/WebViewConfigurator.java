/*
 * Applies a fixed set of WebView settings, with a few options taken from boolean fields. configure
 * first appends a user-agent suffix. Then, only while the context given to create is still
 * reachable, it removes three named JavaScript interfaces, enables JavaScript and media playback
 * without a gesture, and sets mixed-content, zoom, viewport, storage, file-access, image-loading
 * and layer options. It may also take over long presses. Version checks guard calls that need
 * newer API levels.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * WebView辅助工具对象
 */
public class WebViewConfigurator {

    /**
     * Held weakly so the configurator does not keep a Context alive. Once it is cleared, configure
     * changes only the user agent.
     */
    private WeakReference<Context> contextRef;

    private boolean mixedContentAllowed = true;
    private boolean supportZoom = false;
    private boolean useWideViewPort = true;
    private boolean domStorageEnabled = true;
    private boolean cacheEnabled = true;
    private boolean loadImages = true;
    private boolean hardwareAccelerated = true;
    private boolean longClickDisabled = false;

    private WebViewConfigurator(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static WebViewConfigurator create(Context context) {
        return new WebViewConfigurator(context);
    }

    private void enableMediaPlayback(WebSettings webSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * An empty agent string is replaced with a fixed default before the suffix is added. Each call
     * appends the suffix again, so configuring the same WebView twice repeats it.
     */
    private void appendUserAgent(WebView webView) {
        if (webView != null && webView.getSettings() != null) {
            WebSettings webSettings = webView.getSettings();
            String userAgent = webSettings.getUserAgentString();

            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "Mozilla/5.0 (Linux; Android 10; Pixel 4 Build/QQ2A.200305.003; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/84.0.4147.125 Mobile Safari/537.36";
            }
            userAgent = userAgent + " " + UserAgentHelper.getUserAgentSuffix();
            webSettings.setUserAgentString(userAgent);
        }
    }

    /**
     * Unbinds these names so page scripts no longer reach any objects registered under them.
     */
    private void removeJsInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public void configure(WebView webView) {
        appendUserAgent(webView);
        if (webView != null && this.contextRef.get() != null) {
            removeJsInterfaces(webView);
            WebSettings webSettings = webView.getSettings();
            enableMediaPlayback(webSettings);
            // Mixed-content mode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Failures here and around zoom are ignored or printed, so the remaining settings are
            // still applied.
            try {
                webSettings.setJavaScriptEnabled(true);
            } catch (Throwable ignored) {
            }

            try {
                // Built-in zoom controls are turned on only together with zoom. When zoom is off
                // they are left as they are.
                if (supportZoom) {
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                } else {
                    webSettings.setSupportZoom(false);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            webSettings.setLoadWithOverviewMode(true);

            webSettings.setUseWideViewPort(useWideViewPort);

            webSettings.setDomStorageEnabled(domStorageEnabled);
            // File access is turned off regardless of the fields.
            webSettings.setAllowFileAccess(false);

            // setBlockNetworkImage takes the opposite sense, so loadImages true leaves network
            // images unblocked.
            webSettings.setBlockNetworkImage(!loadImages);
            try {
                // Without hardware acceleration the layer type is cleared from API 11. With it, a
                // hardware layer is requested only from API 16, so on 11 to 15 nothing is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !hardwareAccelerated) {
                    webView.setLayerType(View.LAYER_TYPE_NONE, null);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && hardwareAccelerated) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // When long clicks are not disabled, the view is made long-clickable and given a
            // listener that returns true. The press then counts as handled, and no further
            // long-click handling runs.
            if (!longClickDisabled) {
                webView.setLongClickable(true);
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
            }
        }
    }


}

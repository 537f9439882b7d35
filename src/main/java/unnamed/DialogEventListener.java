/*
 * Declares callbacks for a dialog id with a result string, a loading flag with error text, two URL
 * checks returning booleans, and a finished-page URL.
 */
package unnamed;

import android.webkit.WebView;

public interface DialogEventListener {

    void sendResult(int dialogId, String callBackId, String resultJsonStr);

    void notifyStateChanged(boolean loading, String error);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    boolean interceptUrl(String url);

    void onPageFinished(String url);
}

/*
 * Hosts the Weibo OAuth page in a WeiboOAuthView and reports the outcome to the caller. onCreate
 * builds the progress dialog and result holders, then starts authorization with this activity as
 * both the auth listener and the page-load listener, so page start and finish show and hide the
 * dialog. Each exit path (back, cancel, complete, error) puts a boolean under
 * weibo_oauth_result_key, sets RESULT_OK and finishes, so callers must read the boolean rather
 * than the result code. A session-valid token is persisted to both token stores before finishing.
 */
package com.mitara.notes.share.weibo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesLog;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ReflectionUtils;

import mitara.app.SmartisanProgressDialogCompat;

import unnamed.WeiboTokenStore;
import unnamed.WeiboUserStore;

public class WeiboOAuthActivity extends StatusBarActivity implements WbAuthListener,WeiboOAuthView.WeiboWebViewClientListener{
    private WeiboOAuthView webView = null;
    private Oauth2AccessToken accessToken;
    private Bundle resultBundle;
    private Intent resultIntent;
    private Button backButton;
    private SmartisanProgressDialogCompat progressDialog;

    /**
     * Judge whether the activity is destroyed.
     * it will call the method {@link android.app.Activity#isDestroyed} when it supports
     * @return true if activity is destroyed, false if not
     */
    private boolean isActivityDestroyed() {
        // On platforms without Activity.isDestroyed this returns false, which leaves isFinishing
        // as the only guard in the page callbacks.
        if (ReflectionUtils.hasMethod("android.app.Activity", "isDestroyed", null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        }
        return false;
    }

    private void releaseWebView() {
        // Runs even when webView is already null, so a dialog shown by a late page start is still
        // closed.
        progressDialog.dismiss();
        if (webView != null) {
            try {
                webView.stopLoading();
            } catch (NullPointerException ex) {
                NotesLog.logInfo("WeiboOAuthActivity", "Fail to stop, ex:" + ex.toString());
            }
            webView.destroy();
            // Clearing the reference makes a second call, such as onDestroy after onCancel, skip
            // the WebView steps.
            webView = null;
        }
    }

    @Override
    public void onPageLoadStart() {
        // The isShowing check keeps repeated page starts, as in a redirect chain, from showing the
        // dialog twice. The lifecycle checks avoid showing it on a finishing activity.
        if (!isActivityDestroyed() && !isFinishing() && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    public void onPageLoadFinish() {
        if (!isActivityDestroyed() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resultBundle.putBoolean("weibo_oauth_result_key", false);
        resultIntent.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCancel() {
        NotesLog.logInfo("WeiboAuthListener", "onCancel");
        releaseWebView();
        resultBundle.putBoolean("weibo_oauth_result_key", false);
        resultIntent.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onComplete(Oauth2AccessToken token) {
        accessToken = token;
        DebugLog.logDebug("WeiboAuthListener" + "onComplete");
        // Only a session-valid token is stored; otherwise the same false result goes back as on
        // cancel.
        if (accessToken.isSessionValid()) {
            WeiboTokenStore.saveToken(this, accessToken);
            // Reloads from the store after saving, so the copy handed to WeiboUserStore is the one
            // that was persisted.
            accessToken = WeiboTokenStore.loadToken(this);
            WeiboUserStore.getInstance(getApplicationContext()).saveToken(accessToken, false);
            resultBundle.putBoolean("weibo_oauth_result_key", true);
            resultIntent.putExtras(resultBundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            resultBundle.putBoolean("weibo_oauth_result_key", false);
            resultIntent.putExtras(resultBundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain btn_back and weibo_oauth_webview, the latter a WeiboOAuthView,
        // or the casts and listener setup below fail.
        setContentView(R.layout.weibo_dialog_layout);
        backButton = (Button) findViewById(R.id.btn_back);
        progressDialog = new SmartisanProgressDialogCompat(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        webView = (WeiboOAuthView) findViewById(R.id.weibo_oauth_webview);
        webView.setWeiboWebViewClientListener(this);
        resultBundle = new Bundle();
        resultIntent = new Intent();
        // onComplete replaces this token before any use, so the load here only seeds the field.
        accessToken = WeiboTokenStore.loadToken(WeiboOAuthActivity.this);
        // Must come after setWeiboWebViewClientListener and after resultBundle and resultIntent
        // exist, since the page and auth callbacks use them.
        webView.authorize("YOUR_WEIBO_APP_KEY", "http://redirect.example", this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboOAuthActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public void onError(UiError uiError) {
        NotesLog.logInfo("WeiboAuthListener", "onWeiboException");
        try {
            // Unlike releaseWebView, this keeps the webView reference and leaves the dialog to
            // onDestroy. WeiboOAuthView.destroy ignores the repeat call that releaseWebView makes
            // later.
            webView.stopLoading();
        } catch (NullPointerException ex) {
            NotesLog.logInfo("WeiboOAuthActivity", "Fail to stop, ex:" + ex.toString());
        }
        webView.destroy();
        resultBundle.putBoolean("weibo_oauth_result_key", false);
        Toast.makeText(
                WeiboOAuthActivity.this,
                "Auth exception, code: " + uiError.errorDetail
                        + ", msg:"
                        + uiError.errorMessage, Toast.LENGTH_LONG)
                .show();
        resultIntent.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        View view = getCurrentFocus();
        if(view != null) {
            // Hides any soft keyboard tied to the focused view before the activity leaves the
            // foreground. With nothing focused, there is nothing to hide.
            NotesHelper.postHideKeyboard(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

/*
 * Shows the popup step of a twice verification in a web view docked to the bottom of the screen.
 * onCreate lets the handler attach to the activity, then takes the item stored by
 * TwiceVerifyManager and loads its URL. The manager must therefore hold both a handler and an item
 * before the activity starts. onAttachedToWindow sizes the window. A back press finishes the
 * activity and reports failure, and onDestroy clears the manager's per-verification state.
 */
package com.bytedance.bdturing.twiceverify;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bytedance.bdturing.VerifyCallback;
import com.bytedance.bdturing.VerifyReporter;
import com.bytedance.bdturing.R;
import com.bytedance.bdturing.VerifyWebView;
import com.bytedance.common.utility.ToastUtils;

import java.util.HashMap;

import unnamed.ActivityHost;
import unnamed.BridgeCallback;
import unnamed.CompactVerifyParams;
import unnamed.SmallVerifyParams;
import unnamed.StandardVerifyParams;
import unnamed.VerifyParams;

public class TwiceVerifyWebActivity extends AppCompatActivity {
    private VerifyWebView webView = null;
    private VerifyParams verifyItem;
    private BridgeCallback bridge;
    private View bgView = null;



    /**
     * Web view outcomes go only to VerifyReporter, with success reported as code 0; the manager's
     * result listener is not called from here.
     */
    private VerifyCallback webListener = new VerifyCallback() {

        @Override
        public void onSuccess() {
            VerifyReporter.report(0, "success");
        }

        @Override
        public void onError(int httpStatus, String description) {
            VerifyReporter.report(httpStatus, description);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdturing_twice_verify_activity_web);
        // The handler is given this activity and an empty ticket string.
        TwiceVerifyManager.getInstance().getHandler().showInActivity(this,"");

        verifyItem = TwiceVerifyManager.getInstance().getCurrentVerifyItem();

        loadWebView();


        bgView = findViewById(R.id.tob_bg_view);
        // The background tint is applied only when the manager has a window size; otherwise bgView
        // keeps the background from its layout.
        if (TwiceVerifyManager.getInstance().getWindowSize() != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.bdturing_twice_verify_top_radius_bg);

            bgDrawable = DrawableCompat.wrap(bgDrawable);
            DrawableCompat.setTint(bgDrawable, TwiceVerifyManager.getInstance().getWindowSize().getWidth());
            bgView.setBackgroundDrawable(bgDrawable);
        }



    }

    void loadWebView() {

        // The view is looked up once and gets its callback once; later calls reuse it.
        if (webView == null) {
            webView = findViewById(R.id.bdturing_webview);
            webView.setVerifyCallback(webListener);
        }
        if (webView != null) {

            webView.setParentActivity(this);

        }
        // JavaScript is enabled on every load, a new BridgeCallback wraps this activity and the
        // view each time, and the URL is loaded with an empty header map.
        webView.getSettings().setJavaScriptEnabled(true);
        bridge = new BridgeCallback(new ActivityHost(this), webView);
        HashMap<String,String> headers =new HashMap<>();
        webView.loadUrl(verifyItem.getUrl(), headers);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView = null;
        // reset clears the listener and the item. onBackPressed reads the listener in the same
        // call as finish, before this runs, so the failure still reaches it.
        TwiceVerifyManager.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        finish();
        if (TwiceVerifyManager.getInstance().getResultListener() != null) {
            TwiceVerifyManager.getInstance().getResultListener().onFailure(2, "user close");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        View decorView = getWindow().getDecorView();
        setFinishOnTouchOutside(false);

        // The window always spans the full screen width. Its height comes from the manager's
        // WindowSize if that is above 0. Otherwise it depends on the item type: 290 dp for small,
        // 272 dp for compact, and 304 dp for standard or any other type. For example, a height of
        // 0 falls back to these values.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;

        params.width = ToastUtils.getScreenWidth(this);
        if (TwiceVerifyManager.getInstance().getWindowSize() != null && TwiceVerifyManager.getInstance().getWindowSize().getHeight() > 0) {
            params.height =TwiceVerifyManager.getInstance().getWindowSize().getHeight();
        } else {
            params.height = (int) ToastUtils.dpToPx(this, 304.0F);
            if(verifyItem instanceof SmallVerifyParams){
                params.height = (int) ToastUtils.dpToPx(this, 290.0F);

            }else if(verifyItem instanceof StandardVerifyParams){
                params.height = (int) ToastUtils.dpToPx(this, 304.0F);

            }else if(verifyItem instanceof CompactVerifyParams){
                params.height = (int) ToastUtils.dpToPx(this, 272.0F);
            }
        }
        getWindowManager().updateViewLayout(decorView, params);
    }

    /**
     * Turns the window white, shows the code in a long toast and hides the web view, but leaves
     * the activity open.
     */
    public void showError(int errorCode) {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.twice_verify_white));
        Toast.makeText(TwiceVerifyWebActivity.this, "ERROR:" + errorCode, Toast.LENGTH_LONG).show();
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }


}

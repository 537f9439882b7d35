/*
 * Base activity that colors the window and the system status bar. On devices where
 * canTranslucentStatus allows it, each setContentView call also adds a status-bar-height view at
 * the top of the decor view. That view and any title_bar view are styled by the customized flag
 * from the StatusBarSettingObserver singleton, through an Observer that restyles them on every
 * change. One observer per activity stays registered, and onDestroy removes it.
 */
package com.mitara.notes;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class StatusBarActivity extends PermissionCheckActivity {

    /**
     * Fully opaque ARGB color given to the system status bar on API 21 and above.
     */
    public static final int TITLE_BAR_COLOR = 0xff786353;

    private Observer mStatusBarObserver;

    private boolean addStatusBar() {
        boolean result = false;
        // The bar is a plain View added straight to the decor view with top gravity, so it lies
        // over the content and is found later through its status_bar id.
        if (canTranslucentStatus()) {
            View barView = new View(getApplicationContext());
            int statusHeight = getStatusBarHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    statusHeight);
            params.gravity = Gravity.TOP;
            barView.setId(R.id.status_bar);
            barView.setLayoutParams(params);
            ViewGroup wholeView = (ViewGroup)getWindow().getDecorView();
            wholeView.addView(barView);

            result = true;
        }
        return result;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimension by name; if that resource is not found
        // the id is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean canTranslucentStatus() {
        // True only on KitKat or later, for a vendor device that is not flagged as unsupported;
        // every other combination returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DeviceUtils2.isUnsupportedDevice()) {
                return false;
            } else if (DeviceUtils2.isVendorDevice()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.window_bg_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(TITLE_BAR_COLOR);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        boolean haveStatusBar = addStatusBar();
        // setupRelatedView styles title_bar only when the layout has one.
        if (haveStatusBar) {
            setupRelatedView(StatusBarSettingObserver.getInstance().isStatusBarCustomized());
            // Removing the previous observer before adding a new one stops repeated setContentView
            // calls from stacking observers that would each restyle the views.
            if (mStatusBarObserver != null) {
                StatusBarSettingObserver.getInstance().deleteObserver(mStatusBarObserver);
            }
            mStatusBarObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Observers expect a Boolean as the notify data; a null argument would fail
                    // when it is unboxed.
                    boolean isCustomize = (boolean) data;
                    setupRelatedView(isCustomize);
                }
            };
            StatusBarSettingObserver.getInstance().addObserver(mStatusBarObserver);
        }  else {
            // Without the added bar, a title bar in the layout still gets the default title
            // background.
            final View titleBar = getWindow().getDecorView().findViewById(R.id.title_bar);
            if (titleBar != null) {
                titleBar.setBackgroundResource(R.drawable.title_bar_background);
            }
        }
    }

    private void setupRelatedView(boolean isCustomize) {
        View wholeView = getWindow().getDecorView();
        final View statusBar = wholeView.findViewById(R.id.status_bar);
        final View titleBar = wholeView.findViewById(R.id.title_bar);
        if (isCustomize) {
            // The status bar view is used without a null check, so this method relies on
            // addStatusBar having added it first.
            statusBar.setBackgroundResource(R.drawable.status_bar_bg);
            if (titleBar != null) {
                titleBar.setBackgroundResource(R.drawable.title_bar_background);
            }
        } else {
            statusBar.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            if (titleBar != null) {
                titleBar.setBackgroundResource(R.drawable.title_bar_background_round_corner);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStatusBarObserver != null) {
            StatusBarSettingObserver.getInstance().deleteObserver(mStatusBarObserver);
        }
    }

    private int getThemeRes() {
        // Calls ContextThemeWrapper's getThemeResId through reflection and returns its integer
        // result; if the method is missing, the call throws, or the result is not an Integer, it
        // returns -1.
        Method method = ReflectionUtils.findDeclaredMethod("android.view.ContextThemeWrapper",
                "getThemeResId", new Class<?>[0]);
        if (method != null) {
            method.setAccessible(true);
            try {
                Object result = method.invoke(this);
                if (result instanceof Integer) {
                    return (int)result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}

/*
 * Abstract base for a window-like UI anchored to a view. The constructor takes the anchor's window
 * token, or, if the view has none yet, waits for the first global layout to fetch it. It then
 * calls initWindow, which asks the subclass for a ThemeConfig and a root view and makes that root
 * this object's key and touch listener. The dialog listeners are only stored here.
 */
package com.ss.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bytedance.common.utility.collection.WeakHandler;

import java.lang.ref.WeakReference;

public abstract class WindowBuilder implements DialogInterface, View.OnKeyListener, View.OnTouchListener, WeakHandler.IHandler {

    protected ViewGroup rootView;
    protected ThemeConfig themeConfig;

    /**
     * True when built without an anchor view; windowToken and contextRef then stay null.
     */
    private final boolean isDetached;
    private WeakReference<Context> contextRef;

    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnKeyListener onKeyListener;
    private DialogInterface.OnShowListener onShowListener;

    private IBinder windowToken;
    private WeakReference<View> viewRef;
    /**
     * Runs once, from the layout listener, after a token is found; it is skipped in night theme.
     */
    private Runnable pendingAction;
    private WeakHandler handler = new WeakHandler(this);

    public WindowBuilder(){this((View)null);}

    public WindowBuilder(View view){
        isDetached = (view == null);
        // A view that is not attached yet also gives a null token, which the layout listener below
        // handles.
        windowToken = isDetached ? null : view.getWindowToken();
        if (windowToken == null && !isDetached) {
            // The view is not attached yet: pick up its window token on the first layout pass.
            viewRef = new WeakReference<View>(view);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View view = viewRef.get();
                    if (view == null) {
                        return;
                    }
                    // Clearing and unregistering here makes the listener do its work only once.
                    viewRef.clear();
                    viewRef = null;
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // A token that is already known is kept.
                    if (windowToken == null) {
                        windowToken = view.getWindowToken();
                    }
                    if (windowToken != null && pendingAction != null) {
                        // In night theme the action is dropped, and it is cleared either way, so
                        // it never runs later.
                        if (!isNightTheme()) {
                            pendingAction.run();
                        }
                        pendingAction = null;
                    }
                }
            });
        }
        if (view!=null){
            contextRef = new WeakReference<Context>(view.getContext());
        }
        // The abstract factories run from the constructor, so subclass field initializers have not
        // run yet when they are called.
        initWindow();
    }

    public abstract ViewGroup createRootView();

    private void initWindow() {
        themeConfig = createThemeConfig();
        // Both factory results are required; a null result aborts construction with
        // NullPointerException.
        if (themeConfig == null) {
            throw new NullPointerException("getWindowBase() can't return null");
        }
        rootView = createRootView();
        if (rootView == null) {
            throw new NullPointerException("getRootView() can't return null");
        }
        // The root must be able to take focus in touch mode for its OnKeyListener to receive key
        // events.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(this);
        rootView.setOnTouchListener(this);
    }

    public abstract ThemeConfig createThemeConfig();

    /**
     * themeConfig is never null here, because initWindow throws otherwise.
     */
    public  boolean isNightTheme(){
        return  themeConfig.isNightMode();
    }

    /**
     * These setters only store the listener; passing null clears it.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

}

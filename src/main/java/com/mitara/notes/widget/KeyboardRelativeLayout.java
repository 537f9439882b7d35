/*
 * Resizes this layout to the window's visible display frame and reports when the soft keyboard
 * appears or goes away. On each global layout, updateLayoutHeight reads the visible frame and
 * queues a new height through mHandler, which applies it as layout params. The onLayout pass that
 * follows compares the bottom edge with the tallest bottom seen so far, sets the keyboard state,
 * calls the listeners and sends a local broadcast. onResume and onPause should be called in pairs
 * so that the input-method settings observer is registered and removed with the host's lifecycle.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalBroadcastHelper;

public class KeyboardRelativeLayout extends RelativeLayout {

    /**
     * State values are only compared for equality. mKeyboardState starts at INIT and moves to SHOW
     * or HIDE in onLayout, and only while at least one listener is registered.
     */
    public static final int KEYBOARD_STATE_HIDE = 8192;
    public static final int KEYBOARD_STATE_INIT = 4096;
    public static final int KEYBOARD_STATE_SHOW = 12288;


    private static final int MSG_SET_LAYOUT_PARAMS = 1;

    /**
     * Extra pixels added to the visible-frame height while the keyboard is not shown; see
     * updateLayoutHeight.
     */
    private int mBottomInset = 60;

    /**
     * Tallest bottom edge seen by onLayout; the keyboard height is this value minus the current
     * bottom.
     */
    private int mHeight;

    private boolean mHasKeybord;

    private boolean mHasInit;

    private int mKeyboardState = KEYBOARD_STATE_INIT;

    private Point mScreenSize = new Point();

    private final Rect rect = new Rect();

    private List<OnKeyboardStateChangeListener> mListeners;

    /**
     * Raised when the default input method setting changes and cleared by mHandler once a height
     * below the screen height is applied. While it is raised, the resize delay can stretch to 1000
     * ms.
     */
    private boolean mInputMethodChanging = false;

    private boolean mDialogShowed = false;

    private Intent mKeyBoardStateChangeIntent;
    /**
     * rect.bottom from the previous updateLayoutHeight call, used to tell whether the visible
     * frame moved during an input-method change.
     */
    private int mRectBottomBefore;

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mListeners = new ArrayList<OnKeyboardStateChangeListener>();
        mKeyBoardStateChangeIntent = new Intent("com.mitara.notes.ACTION_KEYBOARD_STATE_CHANGED");
        getScreenSize(context, mScreenSize);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListeners = new ArrayList<OnKeyboardStateChangeListener>();
        mKeyBoardStateChangeIntent = new Intent("com.mitara.notes.ACTION_KEYBOARD_STATE_CHANGED");
        getScreenSize(context, mScreenSize);
        // Only this constructor watches global layouts, so automatic resizing happens only for
        // instances built through it; setDialogShowed(true) suspends it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mDialogShowed) {
                    return;
                }
                updateLayoutHeight();
            }
        });
    }

    public KeyboardRelativeLayout(Context context) {
        super(context);
        mListeners = new ArrayList<OnKeyboardStateChangeListener>();
        mKeyBoardStateChangeIntent = new Intent("com.mitara.notes.ACTION_KEYBOARD_STATE_CHANGED");
        getScreenSize(context, mScreenSize);
    }

    private Point getScreenSize(Context c, Point point) {
        WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * Queues a height change only when it differs from the current layout height, and drops any
     * earlier pending change so only the latest one lands. The delay is 300 ms unless an
     * input-method change is in progress and rect.bottom has not moved since the last read, in
     * which case it is 1000 ms; with delay false the change is posted at once.
     */
    private void updateHeight(int height, boolean delay) {
        if (getLayoutParams().height != height) {
            Message msg = mHandler.obtainMessage(MSG_SET_LAYOUT_PARAMS);
            msg.arg1 = height;
            mHandler.removeMessages(MSG_SET_LAYOUT_PARAMS);
            int delayTime = 300;
            if (mInputMethodChanging && mRectBottomBefore != rect.bottom || !mInputMethodChanging) {
                delayTime = 300;
            } else {
                delayTime = 1000;
            }
            if (delay) {
                mHandler.sendMessageDelayed(msg, delayTime);
            } else {
                mHandler.sendMessage(msg);
            }
        }
    }

    public void addOnKeyboardStateListener(OnKeyboardStateChangeListener onKeyboardStateChangeListener) {
        mListeners.add(onKeyboardStateChangeListener);
    }

    public int getKeyBoardState() {
        return mKeyboardState;
    }

    public boolean isKeyBoardShow() {
        return mKeyboardState == KEYBOARD_STATE_SHOW;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout takes its bottom as the baseline. Later layouts only raise the
        // baseline, so a shrink caused by the keyboard leaves it in place.
        if (!mHasInit) {
            mHeight = b;
            if (!mListeners.isEmpty()) {
                mKeyboardState = KEYBOARD_STATE_INIT;
            }
            if (!mHasInit && isKeyBoardShow()) {
                mHasInit = true;
                return;
            } else {
                mHasInit = true;
            }
        } else {
            mHeight = mHeight < b ? b : mHeight;
        }
        // The keyboard counts as shown when the bottom has risen by more than a quarter of the
        // screen height. With a 1920 px screen the threshold is 480, so a baseline of 1800 and a
        // bottom of 1000 give 800, and listeners get onKeyBoardShow(800, 1800).
        if (mScreenSize.y > 0 && mHasInit && mHeight - b > mScreenSize.y / 4) {
            mHasKeybord = true;
            if (!mListeners.isEmpty() && !isKeyBoardShow()) {
                mKeyboardState = KEYBOARD_STATE_SHOW;
                for (OnKeyboardStateChangeListener mListener : mListeners) {
                    mListener.onKeyBoardShow(mHeight - b, mHeight);
                    mKeyBoardStateChangeIntent.putExtra("KEY_KEYBOARD_STATE", true);
                    LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(mKeyBoardStateChangeIntent);
                }
            }
        }

        // The keyboard counts as hidden once it was seen and the gap shrinks to a quarter of the
        // screen or less. The mHasKeybord check keeps this from firing on ordinary layouts.
        if (mScreenSize.y > 0 && mHasInit && mHasKeybord && mHeight - b <= mScreenSize.y / 4) {
            mHasKeybord = false;
            if (!mListeners.isEmpty() && getKeyBoardState() != KEYBOARD_STATE_HIDE) {
                mKeyboardState = KEYBOARD_STATE_HIDE;
                for (OnKeyboardStateChangeListener mListener : mListeners) {
                    mListener.onKeyBoardHide();
                    mKeyBoardStateChangeIntent.putExtra("KEY_KEYBOARD_STATE", false);
                    LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(mKeyBoardStateChangeIntent);
                }
            }
        }
    }

    /**
     * Bound to the constructing thread's looper. Applies the queued height as layout params and
     * clears mInputMethodChanging once that height is below the screen height.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = msg.arg1;
            setLayoutParams(params);
            if (msg.arg1 < mScreenSize.y) {
                mInputMethodChanging = false;
            }
        }
    };

    public interface OnKeyboardStateChangeListener {
        void onKeyBoardShow(int keyboardHeight, int height);
        void onKeyBoardHide();
    }


    /**
     * Drops any pending height change and unregisters the observer that onResume added.
     */
    public void onPause() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SET_LAYOUT_PARAMS);
        }
        getContext().getContentResolver().unregisterContentObserver(mInputMethodObserver);
    }

    public void onResume() {
        getContext().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), true,
                mInputMethodObserver);
    }


    /**
     * When the default input method setting changes, the layout is set to the full screen height
     * at once, and the change flag stays raised until a smaller height is applied.
     */
    private ContentObserver mInputMethodObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri.toString().endsWith(Settings.Secure.DEFAULT_INPUT_METHOD)) {
                mInputMethodChanging = true;
                updateHeight(mScreenSize.y, false);
            }
        }
    };

    public void setDialogShowed(boolean mDialogShowed) {
        this.mDialogShowed = mDialogShowed;
    }
    /**
     * Reads the visible display frame into rect and keeps the previous bottom for updateHeight.
     * With the keyboard shown, the frame height is applied at once; otherwise 60 px are added and
     * the change is delayed, so top 72 and bottom 1920 give 1848 + 60 = 1908.
     */
    public void updateLayoutHeight() {
        mRectBottomBefore = rect.bottom;
        getWindowVisibleDisplayFrame(rect);
        if (isKeyBoardShow()) {
            updateHeight(rect.bottom - rect.top, false);
        } else {
            updateHeight(rect.bottom - rect.top + mBottomInset, true);
        }
    }
}

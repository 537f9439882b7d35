/*
 * Shows a full-screen overlay window above a pinned task and animates it away when its nail button
 * is pressed. show() inflates the layout once, wires click listeners that call back into the
 * SmartisanStackClient, builds the LayoutParams and adds the window; later show() calls reuse
 * those views and only switch mode. setShowMode picks which panel is visible, then
 * updateViewLayout recomputes touch, focus and timeout flags from the client's mInPocket and from
 * mShowMode through checkViewLayout, and pushes them to the window only when they changed.
 * cancel() removes the window and nulls the frame, panels and params, so isShowing() turns false
 * and the next show() inflates again.
 */
package mitara.widget.pinned;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mitara.internal.R;

import org.json.JSONException;
import org.json.JSONObject;

import mitara.api.VibratorSmt;
import mitara.app.tracker.TrackerAgent;

public class SmartisanStackCover {

    /**
     * The foreground type is one above the background type (2041 against 2040); show() passes the
     * foreground value as the overlay's window type.
     */
    public static final int TYPE_SMARTISAN_STACK_COVER_BACKGROUND = 2040;
    public static final int TYPE_SMARTISAN_STACK_COVER_FORGROUND = 2040+1;

    /**
     * Stored in mShowMode: NORMAL hides all three panels and clears both touch-region flags, while
     * EXIT and NEW_TASK each show one panel and set the partial touch-region flag in
     * checkViewLayout.
     */
    public static final int SHOW_MODE_NORMAL = 0;     // 常规模式
    public static final int SHOW_MODE_EXIT = 1;       // 误退模式
    public static final int SHOW_MODE_NEW_TASK = 2;   // 全新启动模式

    /**
     * 是否整个区域接收触摸事件？
     * @hide
     */
    public static final int PRIVATE_FLAG_SMARTISAN_PINNED_COVER_FULL_TOUCH_REGION = 0x08000000;

    /**
     * 定义 LayoutParams 参数<br>
     * {@link android.view.WindowManager.LayoutParams#privateFlags}<br>
     * 是否接收部分区域的触摸事件
     * @hide
     */
    public static final int PRIVATE_FLAG_SMARTISAN_PINNED_COVER_TOUCH_REGION = 0x04000000;

    /**
     * User activity timeout of the cover window while in pocket.
     */
    public static final int AWAKE_INTERVAL_TOUCH_STILL_MS_NEAR = 6000;

    /**
     * Pixel sizes read from the pinned_left and pinned_top dimens; show() moves the screenshot
     * matrix by their negatives, so with pinned_left = 40 the bitmap is drawn 40 px further left.
     */
    private int mShowAnimToLeft;
    private int mShowAnimToTop;

    /**
     * Supplies the shared state read directly (mInPocket, mPinnedTaskComponent), screen size, the
     * screenshot, and every click callback.
     */
    private SmartisanStackClient mClient;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Root of the overlay; it is non-null from inflation in show() until cancel(), and isShowing()
     * and most guards test only this field.
     */
    private FrameLayout mFrameLayout;
    /**
     * Window params; null before the first show() and after cancel(), and checkViewLayout
     * dereferences it without a check, so it may only run while this is set.
     */
    private LayoutParams mlp;
    private FrameLayout mCoverContent;
    private ImageView mScreenShot;
    /**
     * Shared by nailDown and the delete click; each cancels a running set before replacing it so
     * two sets never drive the same button properties.
     */
    private AnimatorSet mAnimation;
    private Button mDeleteBtn;
    private View mWrongExitView;
    private View mNewTaskView;
    private Handler mHandler;
    /**
     * The new-task confirmation; setShowMode dismisses it and cancel() cancels it, so it never
     * outlives a mode change or the overlay.
     */
    private Dialog mDialog;
    private int mShowMode = 0;

    /**
     * Not cleared by cancel(); the next show() reassigns it from the new layout.
     */
    private View mInPocketView;

    /**
     * Only reads resources and services; no window is added until show().
     */
    public SmartisanStackCover(Context context, SmartisanStackClient client) {
        mContext = context;
        mClient = client;
        mHandler = new Handler();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mShowAnimToLeft = mContext.getResources().getDimensionPixelSize(R.dimen.pinned_left);
        mShowAnimToTop = mContext.getResources().getDimensionPixelSize(R.dimen.pinned_top);
    }

    /**
     * Derives the window flags from two inputs: in pocket always means full touch region,
     * focusable and a 6000 ms timeout; out of pocket means not focusable, with the partial touch
     * region set only for EXIT and NEW_TASK.
     */
    private void checkViewLayout() {
        // refresh privateFlags
        if (mClient.mInPocket) {
            // The full-region flag wins whatever the mode, and clearing the partial flag keeps the
            // two from ever being set together.
            mlp.privateFlags |= PRIVATE_FLAG_SMARTISAN_PINNED_COVER_FULL_TOUCH_REGION;
            mlp.privateFlags &= ~PRIVATE_FLAG_SMARTISAN_PINNED_COVER_TOUCH_REGION;
        } else {
            // NORMAL clears both flags; for example mode EXIT out of pocket ends with only the
            // partial flag set.
            if (mShowMode == SHOW_MODE_NORMAL) {
                mlp.privateFlags &= ~PRIVATE_FLAG_SMARTISAN_PINNED_COVER_FULL_TOUCH_REGION;
                mlp.privateFlags &= ~PRIVATE_FLAG_SMARTISAN_PINNED_COVER_TOUCH_REGION;
            } else {
                mlp.privateFlags |= PRIVATE_FLAG_SMARTISAN_PINNED_COVER_TOUCH_REGION;
                mlp.privateFlags &= ~PRIVATE_FLAG_SMARTISAN_PINNED_COVER_FULL_TOUCH_REGION;
            }
        }

        // refresh userActivityTimeout and focusability
        if (mClient.mInPocket) {
            // While in pocket the window becomes focusable and gets its own user-activity timeout
            // from AWAKE_INTERVAL_TOUCH_STILL_MS_NEAR.
            mlp.userActivityTimeout = AWAKE_INTERVAL_TOUCH_STILL_MS_NEAR;
            mlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            // Leaving pocket puts the timeout back to -1 and makes the window not focusable again,
            // so key focus stays with the window beneath.
            mlp.userActivityTimeout = -1L;
            mlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    /**
     * Expects a "package/class" string and looks up the package part, e.g. "pkg/.Main" gives
     * "pkg"; returns null when no component is set, there is no slash, nothing follows the slash,
     * or the package is not installed.
     */
    private Drawable getAppIcon() {
        String componentName = mClient.mPinnedTaskComponent;
        if (null == componentName) return null;

        ApplicationInfo tApp = null;
        PackageManager rPS = null;
        try {
            rPS = mContext.getPackageManager();
            int split_point = componentName.indexOf('/');
            if (split_point < 0) return null;
            // A trailing slash such as "pkg/" is rejected even though only the part before the
            // slash is looked up.
            if (split_point + 1 >= componentName.length()) return null;
            tApp = rPS.getApplicationInfo(componentName.substring(0, split_point), 0);
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }

        // tApp is only non-null once getPackageManager() succeeded, so rPS is set when the icon is
        // read below.
        if (null == tApp) return null;
        Drawable dIcon = rPS.getApplicationIcon(tApp);

        return dIcon;
    }

    private void hideProximityNearToast() {
        mClient.hideProximityNearToast();
    }

    /**
     * Cubic ease-in-out: slow at both ends and fastest in the middle; t = 0.25 gives 0.0625, t =
     * 0.5 gives 0.5, t = 1 gives 1.
     */
    public class DecelerateAccelerateInterpolator extends BaseInterpolator {

        @Override
        public float getInterpolation(float t) {
            t *= 2;
            if (t < 1) {
                return 0.5f * t * t * t;
            }
            t -= 2;
            return 0.5f * (t * t * t + 2);
        }

    }

    /**
     * Returns early while a dialog is already showing, so repeated taps on the new-task panel
     * never stack dialogs; cancel calls onClickResetBtn and OK calls dismissKeyguard.
     */
    private void makeNewTaskDialog() {
        if (mDialog != null && mDialog.isShowing()) return;
        mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getText(R.string.pinned_new_task_title))
                .setMessage(mContext.getText(R.string.pinned_new_task))
                .setNegativeButton(R.string.pinned_new_task_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClient.onClickResetBtn();
                    }
                })
                .setPositiveButton(R.string.pinned_new_task_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClient.dismissKeyguard();
                    }
                })
                .create();

        // The window type is set before show() so the dialog is added as a system alert window
        // rather than needing an activity window.
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.show();
    }

    /**
     * Asks the client for the toast only while the overlay exists.
     */
    private void showProximityNearToast() {
        if (mFrameLayout == null) {
            return;
        }
        mClient.showProximityNearToast();
    }

    /**
     * Repeat calls are harmless: a second call skips the removal but still cancels any dialog and
     * hides the toast. policyHideDoubleHomeAlert(false) undoes the true passed by show().
     */
    public void cancel() {
        if (mFrameLayout != null) {
            mClient.policyHideDoubleHomeAlert(false);
            mWindowManager.removeView(mFrameLayout);
            mFrameLayout = null;
            mScreenShot = null;
            mWrongExitView = null;
            mCoverContent = null;
            mNewTaskView = null;
            mlp = null;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        hideProximityNearToast();
    }

    /**
     * True from inflation in show() until cancel().
     */
    public boolean isShowing() {
        return mFrameLayout != null;
    }

    /**
     * Drops the nail in: over 300 ms it fades in, moves from 144 px above to its place and shrinks
     * from double size, then swaps to the nailed-down drawable and vibrates. Does nothing before
     * the first show() has created the button.
     */
    public void nailDown() {
        if (mDeleteBtn != null) {
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setBackgroundResource(R.drawable.pinned_nail);
            mDeleteBtn.setAlpha(0.0F);
            // Stops a running set so the new one starts from alpha 0 instead of fighting over the
            // same properties.
            if (mAnimation != null && mAnimation.isRunning())mAnimation.cancel();
            mAnimation = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "alpha", 0.0F, 1.0F);
            alphaAnimator.setDuration(300);
            alphaAnimator.setInterpolator(new DecelerateAccelerateInterpolator());
            ObjectAnimator tranAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "translationY", -144, 0);
            tranAnimator.setDuration(300);
            tranAnimator.setInterpolator(new DecelerateAccelerateInterpolator());
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "scaleX",  2, 1);
            scaleXAnimator.setDuration(300);
            scaleXAnimator.setInterpolator(new DecelerateAccelerateInterpolator());
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "scaleY",  2, 1);
            scaleYAnimator.setDuration(300);
            scaleYAnimator.setInterpolator(new DecelerateAccelerateInterpolator());
            mAnimation.playTogether(alphaAnimator, tranAnimator, scaleXAnimator, scaleYAnimator);
            mAnimation.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel() also leads to onAnimationEnd, so the drawable swap and
                    // vibration happen even when the drop-in is interrupted.
                    if (mDeleteBtn != null) mDeleteBtn.setBackgroundResource(R.drawable.pinned_nail_down);
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    VibratorSmt.vibrateEffect(vibrator, 15);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }});
            mAnimation.start();
        }
    }

    /**
     * The mode is stored even when no overlay exists and is applied on the next show(). Every
     * branch hides the screenshot; only the delete click makes it visible.
     */
    public void setShowMode(int mode) {
        mShowMode = mode;

        if (mFrameLayout != null) {
            // A dialog from the previous mode is dismissed before panels switch.
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

            if (mShowMode == SHOW_MODE_NEW_TASK) {
                mScreenShot.setVisibility(View.GONE);
                mWrongExitView.setVisibility(View.GONE);
                mNewTaskView.setVisibility(View.VISIBLE);
            } else if (mShowMode == SHOW_MODE_EXIT) {
                mScreenShot.setVisibility(View.GONE);
                mWrongExitView.setVisibility(View.VISIBLE);
                ImageView icon = (ImageView) mWrongExitView.findViewById(R.id.pinned_app_icon);
                Drawable d = getAppIcon();
                // getAppIcon can return null, which leaves the icon with no background.
                icon.setBackground(d);
                mNewTaskView.setVisibility(View.GONE);
            } else {
                mScreenShot.setVisibility(View.GONE);
                mWrongExitView.setVisibility(View.GONE);
                mNewTaskView.setVisibility(View.GONE);
            }
        }
        // Runs even when not showing; with mlp null it only hides the proximity toast when out of
        // pocket.
        updateViewLayout();
    }

    /**
     * Shows the nail button by default.
     */
    public void show(int mode) {
        show(mode, true);
    }

    public void show(int mode, boolean hasNail) {
        // Already inflated: only refresh visibility and mode, with no second addView.
        if (mFrameLayout != null) {
            mClient.policyHideDoubleHomeAlert(true);

            mFrameLayout.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(hasNail ? View.VISIBLE : View.GONE);

            setShowMode(mode);
            return;
        }
        mClient.policyHideDoubleHomeAlert(true);

        mFrameLayout = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.pinned_cover_view, null);
        mCoverContent = (FrameLayout) mFrameLayout.findViewById(R.id.pinned_cover_content);
        mScreenShot = (ImageView) mCoverContent.findViewById(R.id.pinned_screen_shot);
        // MATRIX scale type is needed for the image matrix set below to take effect.
        mScreenShot.setScaleType(ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.preTranslate(-mShowAnimToLeft, -mShowAnimToTop);
        mScreenShot.setImageMatrix(matrix);

        mWrongExitView = mCoverContent.findViewById(R.id.pinned_wrong_exit);
        Button ignore = (Button) mWrongExitView.findViewById(R.id.pinned_wrong_exit_btn);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClient.onClickRestartBtn();
            }});
        mNewTaskView = mCoverContent.findViewById(R.id.pinned_new_task);
        mNewTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeNewTaskDialog();
            }});

        mInPocketView = mFrameLayout.findViewById(R.id.pinned_in_pocket);
        mInPocketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClient.mInPocket) {
                    showProximityNearToast();
                }
            }});

        mDeleteBtn = (Button) mFrameLayout.findViewById(R.id.pinned_del_btn);
        mDeleteBtn.setVisibility(hasNail ? View.VISIBLE : View.GONE);

        // Runs before mlp exists, so its updateViewLayout only sets the in-pocket view; the flags
        // are computed by checkViewLayout further down.
        setShowMode(mode);
        // Runs in two 300 ms phases: the button lifts, tilts 30 degrees and moves 30 px right
        // while the content grows 1% between 100 and 250 ms; then button and content fall by the
        // screen height while rotating. The screenshot is frozen into the cover first in NORMAL
        // and NEW_TASK, not in EXIT.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mScreenShot != null && (mShowMode == SHOW_MODE_NORMAL || mShowMode == SHOW_MODE_NEW_TASK)) {
                Bitmap bitmap = mClient.screenShot();
                mScreenShot.setVisibility(View.VISIBLE);
                mScreenShot.setImageBitmap(bitmap);
            }

            if (mAnimation != null && mAnimation.isRunning()) mAnimation.cancel();

            mAnimation = new AnimatorSet();

            AnimatorSet btnSet = new AnimatorSet();
            mDeleteBtn.setBackgroundResource(R.drawable.pinned_nail);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "scaleX",  1.1f, 1.0F);
            scaleXAnimator.setDuration(300);
            scaleXAnimator.setInterpolator(new DecelerateInterpolator(1.0F));

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "scaleY",  1.1f, 1.0F);
            scaleYAnimator.setDuration(300);
            scaleYAnimator.setInterpolator(new DecelerateInterpolator(1.0F));

            ObjectAnimator tranXAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "translationX",  0, 30);
            tranXAnimator.setDuration(300);
            tranXAnimator.setInterpolator(new DecelerateInterpolator(1.0F));

            ObjectAnimator tranYAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "translationY",  0, -64);
            tranYAnimator.setDuration(300);
            tranYAnimator.setInterpolator(new DecelerateInterpolator(1.0F));

            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "rotation",  0, 30);
            rotationAnimator.setDuration(300);
            rotationAnimator.setInterpolator(new AccelerateInterpolator(1.5F));

            ObjectAnimator csXAnimator = ObjectAnimator.ofFloat(mCoverContent, "scaleX",  1.0f, 1.01f);
            csXAnimator.setDuration(150);
            csXAnimator.setStartDelay(100);
            csXAnimator.setInterpolator(new AccelerateInterpolator(1.5F));

            ObjectAnimator csYAnimator = ObjectAnimator.ofFloat(mCoverContent, "scaleY",  1.0f, 1.01f);
            csYAnimator.setDuration(150);
            csYAnimator.setStartDelay(100);
            csYAnimator.setInterpolator(new AccelerateInterpolator(1.5F));

            btnSet.playTogether(scaleXAnimator, scaleYAnimator, tranXAnimator, tranYAnimator,
                    rotationAnimator, csXAnimator, csYAnimator);

            AnimatorSet sprintSet = new AnimatorSet();
            ObjectAnimator roAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "rotation",  30, 90);
            roAnimator.setDuration(300);
            roAnimator.setInterpolator(new AccelerateInterpolator(1.0F));

            ObjectAnimator tAnimator = ObjectAnimator.ofFloat(mDeleteBtn, "translationY",  -64, mClient.getScreenHeight());
            tAnimator.setDuration(300);
            tAnimator.setInterpolator(new AccelerateInterpolator(1.0F));

            ObjectAnimator csRAnimator = ObjectAnimator.ofFloat(mCoverContent, "rotation",  0, 10);
            csRAnimator.setDuration(300);
            csRAnimator.setInterpolator(new AccelerateInterpolator(1.0F));

            ObjectAnimator csTAnimator = ObjectAnimator.ofFloat(mCoverContent, "translationY",  0, mClient.getScreenHeight());
            csTAnimator.setDuration(300);
            csTAnimator.setInterpolator(new AccelerateInterpolator(1.0F));

            sprintSet.playTogether(roAnimator, tAnimator, csRAnimator, csTAnimator);

            // sprintSet starts only after btnSet ends, so the whole run takes 600 ms before
            // afterClickDeleteBtn.
            mAnimation.play(sprintSet).after(btnSet);
            mAnimation.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                // Set on cancel because a cancelled AnimatorSet still reports onAnimationEnd; each
                // click builds a new listener, so the flag starts false every time.
                private boolean mCancelled;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mCancelled) return;
                    mClient.afterClickDeleteBtn();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }});
            mAnimation.start();

            // Fires 200 ms after the tap, while the lift phase is still running, and runs whether
            // or not the animation is later cancelled.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClient.onClickDeleteBtn();
                    JSONObject para = new JSONObject();
                    try {
                        // The event carries {"type":"0"} as its parameter string.
                        para.put("type", String.valueOf(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TrackerAgent.getInstance().logEvent("A320027",
                            para.toString());
                }}, 200);
            }});

        // Full-screen window at the top; FLAG_NOT_TOUCH_MODAL lets touches outside it reach
        // windows behind, and the initial NOT_FOCUSABLE may be cleared by checkViewLayout when in
        // pocket.
        mlp = new LayoutParams(
                mClient.getScreenWidth(),
                mClient.getScreenHeight(),
                TYPE_SMARTISAN_STACK_COVER_FORGROUND,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Set once here; checkViewLayout never changes inputFeatures.
        mlp.inputFeatures |= WindowManager.LayoutParams.INPUT_FEATURE_DISABLE_USER_ACTIVITY;

        // Must run after mlp is built and before addView, so the window is added with flags that
        // already match pocket state and mode.
        checkViewLayout();

        mlp.gravity = Gravity.TOP;
        mlp.setTitle("pinned_cover_view");
        // Added last, after every listener and flag is in place.
        mWindowManager.addView(mFrameLayout, mlp);
    }

    /**
     * Snapshots the flags, recomputes them, and calls WindowManager only when something differs,
     * so calls with unchanged pocket state and mode cost no window update.
     */
    public void updateViewLayout() {
        if (mFrameLayout != null) {
            if (mClient.mInPocket) {
                mInPocketView.setVisibility(View.VISIBLE);
            } else {
                mInPocketView.setVisibility(View.GONE);
            }
        }

        if (mlp != null) {
            // we must update layout when inpocket mode status changed.
            int lastPrivateFlags = mlp.privateFlags;
            int lastFlags = mlp.flags;
            long lastUserActivityTimeout = mlp.userActivityTimeout;
            checkViewLayout();
            if (mlp.privateFlags != lastPrivateFlags
                    || mlp.flags != lastFlags
                    || mlp.userActivityTimeout != lastUserActivityTimeout) {
                mWindowManager.updateViewLayout(mFrameLayout, mlp);
            }
        }

        // Outside the pocket the proximity toast is always hidden, whether or not the overlay is
        // showing.
        if (!mClient.mInPocket) {
            hideProximityNearToast();
        }
    }

}

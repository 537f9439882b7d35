/*
 * Shows a popup that takes neither focus nor touch, whose indicator view pulses in scale until the
 * popup is closed. showAt centres the popup on a point and starts the pulse. dismiss and
 * dismissPopup(false) only schedule a timeout message; when that message fires, or endAndDismiss
 * runs, the pulse is ended. Ending the pulse plays a short shrink-or-grow fade, and only then is
 * the window really closed. The flags dismissRequested and expandOnEnd are shared between these
 * paths and the animation listeners, and setPassThrough toggles a private window flag as the pulse
 * starts and as the popup closes.
 */
package android.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

public class VoiceInputPopView extends PopupWindow {
    protected View contentView;
    protected int height;
    private Handler dismissHandler;
    private View indicatorView;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Set by an immediate dismissPopup so that the pulse's end callback, which still fires after a
     * cancel, does not start the dismiss animation; showAt clears it again.
     */
    private boolean dismissRequested;
    /**
     * Set by endAndDismiss and forced back to false by the timeout; when true, the dismiss
     * animation grows the indicator to 6x instead of shrinking it to 0.
     */
    private boolean expandOnEnd;
    private AnimatorSet pulseSet;
    protected int width;

    /**
     * Must run on a thread with a Looper, since DismissHandler uses Handler's no-argument
     * constructor. width and height start at -1, so the resolve methods always compute them.
     * initViews has to run before setContentView, which needs the inflated view.
     */
    public VoiceInputPopView(Context c) {
        height = -1;
        width = -1;
        dismissHandler = new DismissHandler();
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        resolveWidth();
        resolveHeight();
        setWidth(width);
        setHeight(height);
        setContentView(contentView);
    }

    protected void initViews() {
        contentView = inflater.inflate(17367286, null);
        contentView.setTag("smt_voice_cmd_popup");
        indicatorView = contentView.findViewById(16909303);
        setFocusable(false);
        setTouchable(false);
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        setClippingEnabled(false);
        setAttachedInDecor(false);
    }

    /**
     * Rewrites loc in place to the top-left corner: with a 120 x 120 popup, the point (500, 800)
     * becomes (440, 740). A popup that is already showing is not moved, but its pulse restarts and
     * any pending timeout is cancelled.
     */
    public void showAt(View parentV, int[] loc) {
        dismissRequested = false;
        setPassThrough(true);
        loc[0] = loc[0] - (width / 2);
        loc[1] = loc[1] - (height / 2);
        if (!isShowing()) {
            showAtLocation(parentV, Gravity.NO_GRAVITY, loc[0], loc[1]);
        }
        startPulse();
        dismissHandler.removeMessages(0);
    }

    protected int resolveHeight() {
        if (height <= 0) {
            // Both sides are six times the same dimension resource, so the popup is square; a 20
            // px dimension gives 120 px.
            height = context.getResources().getDimensionPixelSize(17105330) * 6;
        }
        return height;
    }

    protected int resolveWidth() {
        if (width <= 0) {
            width = context.getResources().getDimensionPixelSize(17105330) * 6;
        }
        return width;
    }

    private void startPulse() {
        // Listeners are removed before the cancel, because cancelling also reports an end and the
        // old listener would then start a dismiss animation.
        if (pulseSet != null) {
            pulseSet.removeAllListeners();
            pulseSet.cancel();
        }
        resetView();
        pulseSet = new AnimatorSet();
        // Each axis goes 1.0 to 1.2 and back every 340 ms and repeats forever, so the set stops
        // only through end() or cancel().
        ObjectAnimator pulseAnim = ObjectAnimator.ofFloat(indicatorView, "scaleX", new float[]{1.0f, 1.2f, 1.0f});
        pulseAnim.setDuration(340);
        pulseAnim.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnim.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator pulseAnim2 = ObjectAnimator.ofFloat(indicatorView, "scaleY", new float[]{1.0f, 1.2f, 1.0f});
        pulseAnim2.setDuration(340);
        pulseAnim2.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnim2.setRepeatMode(ObjectAnimator.RESTART);
        pulseSet.playTogether(new Animator[]{pulseAnim, pulseAnim2});
        pulseSet.setInterpolator(new LinearInterpolator());
        pulseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setPassThrough(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached after end() from the timeout or endAndDismiss, and also after cancel();
                // dismissRequested tells the immediate-dismiss path apart from the others.
                resetView();
                if (!dismissRequested) {
                    startDismissAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetView();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulseSet.start();
    }

    @Override
    public void dismiss() {
        // Does not close the window; it only schedules timeout message 0 to arrive 2.5 s later,
        // where DismissHandler handles it.
        dismissHandler.sendEmptyMessageDelayed(0, 2500);
    }

    public void dismissPopup(boolean immediate) {
        // dismissRequested must be set before the cancel, so that the pulse's end callback skips
        // the dismiss animation.
        if (immediate) {
            dismissRequested = true;
            setPassThrough(true);
            if (pulseSet != null) {
                pulseSet.cancel();
            }
            super.dismiss();
            return;
        }
        dismissHandler.sendEmptyMessageDelayed(0, 2500);
    }

    private void startDismissAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale target is 6x when expandOnEnd is set and 0 otherwise; alpha always fades from 1 to
        // 0, all over 230 ms.
        float to = expandOnEnd ? 6.0f : 0.0f;
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(indicatorView, "scaleX", new float[]{1.0f, to});
        scaleXAnimator.setDuration(230);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicatorView, "scaleY", new float[]{1.0f, to});
        objectAnimator.setDuration(230);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(indicatorView, "alpha", new float[]{1.0f, 0.0f});
        objectAnimator2.setDuration(230);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Both the end and the cancel path close the window through PopupWindow.dismiss
            // directly, which bypasses the delayed override.
            public void onAnimationEnd(Animator animation) {
                resetView();
                if (VoiceInputPopView.this != null) {
                    setPassThrough(true);
                    VoiceInputPopView.super.dismiss();
                }
            }

            public void onAnimationCancel(Animator animation) {
                resetView();
                if (VoiceInputPopView.this != null) {
                    setPassThrough(true);
                    VoiceInputPopView.super.dismiss();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animatorSet.playTogether(new Animator[]{scaleXAnimator, objectAnimator, objectAnimator2});
        animatorSet.start();
    }

    /**
     * Removes the pending timeout first, so it cannot later end the pulse with expandOnEnd forced
     * back to false. The rest runs on the handler's thread, and the window closes at once if no
     * pulse is running.
     */
    public void endAndDismiss(boolean expand) {
        dismissHandler.removeMessages(0);
        dismissHandler.post(new Runnable() {
            public void run() {
                if (pulseSet == null || !pulseSet.isRunning()) {
                    VoiceInputPopView.super.dismiss();
                    return;
                }
                expandOnEnd = expand;
                pulseSet.end();
            }
        });
    }

    private void resetView() {
        // The null check covers an initViews that did not set the indicator.
        if (indicatorView != null) {
            indicatorView.setAlpha(1.0f);
            indicatorView.setScaleX(1.0f);
            indicatorView.setScaleY(1.0f);
        }
    }

    // The vendor field LayoutParams.smPrivateFlags, read and written by name: 0 and no change on a
    // framework without it.
    private static int smPrivateFlags(WindowManager.LayoutParams params) {
        try {
            return WindowManager.LayoutParams.class.getField("smPrivateFlags").getInt(params);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static void setSmPrivateFlags(WindowManager.LayoutParams params, int flags) {
        try {
            WindowManager.LayoutParams.class.getField("smPrivateFlags").setInt(params, flags);
        } catch (ReflectiveOperationException e) {
        }
    }

    // Clears (true) or sets (false) the private window flag 0x2000 on the decor view's layout params.
    public void setPassThrough(boolean passThrough) {
        // Acts only when a decor view exists and the bit actually differs, so update() runs only
        // on a real change; -8193 is the mask with only that bit cleared.
        if (hasDecorView()) {
            WindowManager.LayoutParams params = getDecorViewLayoutParams();
            if (params != null) {
                if (passThrough) {
                    if ((smPrivateFlags(params) & 8192) != 0) {
                        setSmPrivateFlags(params, smPrivateFlags(params) & -8193);
                        update();
                    }
                } else if ((smPrivateFlags(params) & 8192) == 0) {
                    setSmPrivateFlags(params, smPrivateFlags(params) | 8192);
                    update();
                }
            }
        }
    }

    /**
     * Closes the window at once through PopupWindow.dismiss, skipping the delayed dismiss
     * override.
     */
    protected void realDismiss() {
        super.dismiss();
    }

    /**
     * This popup has no wave view; a subclass can override this to return one.
     */
    public SmtWaveView getWaveView() {
        return null;
    }

    /**
     * Handles only message 0, the timeout. It forces the shrink variant, then closes the window at
     * once if no pulse is running; otherwise it ends the pulse, whose end callback plays the
     * dismiss animation.
     */
    private class DismissHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    expandOnEnd = false;
                    if (pulseSet == null || !pulseSet.isRunning()) {
                        VoiceInputPopView.super.dismiss();
                    } else {
                        pulseSet.end();
                    }
                    Log.d("SmtVoiceInputPopView", "Timeout dismiss!");
                    return;
                default:
                    return;
            }
        }
    }
}

/*
 * Draws an animated eye icon at the right end of a password field and switches between masked and
 * shown text when the icon is tapped. isPasswordInputType both validates the input type and
 * derives the pair of types to switch between, along with isPasswordHidden, which is true while
 * the text is shown. EyeHandler steps through the frames of an AnimationDrawable. A tap starts the
 * animation and posts the type switch at half its remaining duration; the switch then updates
 * isPasswordHidden so that the next tap runs the other way. The reserved right padding, the drawn
 * bounds and the touch area all come from the current frame.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.draberen.common.sync.R;

/**
 * 带有眼睛效果的密码框,其InputType可以为
 * {@link android.text.InputType#TYPE_TEXT_VARIATION_PASSWORD}
 * {@link android.text.InputType#TYPE_TEXT_VARIATION_VISIBLE_PASSWORD}
 * {@link android.text.InputType#TYPE_NUMBER_VARIATION_PASSWORD}
 * {@link android.text.InputType#TYPE_TEXT_VARIATION_WEB_PASSWORD}
 */
public class PasswordEditText extends EditText {

    private EyeHandler eyeHandler;
    private Runnable toggleRunnable;

    private int visibleInputType;
    private int hiddenInputType;
    private boolean isPasswordHidden;
    private int eyePaddingRight;

    public PasswordEditText(Context context) {
        super(context);
        initEyeHandler(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEyeHandler(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEyeHandler(context);
    }

    private void initEyeHandler(Context context) {
        // Runs before EyeHandler is built because the check also sets isPasswordHidden, which
        // resetFrame reads to pick the starting frame; a non-password type throws.
        if (!isPasswordInputType(getInputType())) {
            throw new IllegalArgumentException("PasswordEditText doesn't have password InputType");
        }
        // Used as raw pixels in the padding and bounds math, with no density scaling.
        eyePaddingRight = 48;

        // 初始化AnimationDrawable
        eyeHandler = new EyeHandler(context);
    }

    /**
     * 获取当前眼睛Drawable的状态
     */
    private Drawable getEyeDrawable() {
        return eyeHandler.getCurrentFrame();
    }

    /**
     * 设置眼睛距离右边距的值
     */
    public void setEyePaddingRight(int padding) {
        eyePaddingRight = padding;
    }

    /**
     * 判断是否是密码输入类型
     */
    private boolean isPasswordInputType(int inputType) {
        // Flags outside the class and variation masks are ignored here, and the toggle keeps them.
        final int variation =
                inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        // These plain password variations start with the text masked, and hiddenInputType pairs
        // their class with VISIBLE_PASSWORD. The names here are the opposite of their meaning: "hidden"
        // holds the type that shows the text.
        if (variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD)) {
            visibleInputType = variation;
            hiddenInputType = (variation & EditorInfo.TYPE_MASK_CLASS)
                    | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            isPasswordHidden = false;
            return true;
        } else if ((variation & EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0) {
            // Subtracting the VISIBLE_PASSWORD variation leaves the class bits. For example, TEXT
            // | VISIBLE_PASSWORD gives TEXT, which is paired with TEXT_VARIATION_PASSWORD, while
            // the current type becomes hiddenInputType.
            visibleInputType = variation - EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            if (visibleInputType == EditorInfo.TYPE_CLASS_TEXT) {
                visibleInputType |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
            } else if (visibleInputType == EditorInfo.TYPE_CLASS_NUMBER) {
                visibleInputType |= EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD;
            }
            hiddenInputType = variation;
            isPasswordHidden = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setInputType(int type) {
        setInputTypeInternal(type, true);
    }

    private void setInputTypeInternal(int type, boolean resetFrame) {
        super.setInputType(type);
        // Called again so the type pair and isPasswordHidden follow every input type change,
        // including the toggle's own.
        isPasswordInputType(type);  // fill visibleInputType and hiddenInputType
        // The toggle passes false so the eye animation already running isn't snapped to its
        // resting frame.
        if (resetFrame) {
            eyeHandler.resetFrame();
        }
    }

    @Override
    public int getCompoundPaddingRight() {
        int paddingRight = super.getCompoundPaddingRight();
        Drawable drawable = getEyeDrawable();
        if (drawable != null) {
            // Reserves the larger of the normal padding and eyePaddingRight, plus the icon width,
            // so text stops before the eye; e.g. 10 px normal padding, 48 and a 36 px frame give
            // 84.
            paddingRight = Math.max(paddingRight, eyePaddingRight) + drawable.getIntrinsicWidth();
        }
        return paddingRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getEyeDrawable();
        int rightMargin = 0;
        ViewParent parent = getParent();
        if (parent != null) {
            try {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) ((View) getParent()).getLayoutParams();
                if (layoutParams != null) {
                    rightMargin = layoutParams.rightMargin;
                }
            } catch (ClassCastException e) {
                // we're not interested in dealing with frames that don't use margins
            }
        }
        if (drawable != null) {
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int viewCenterY = (getHeight() - intrinsicHeight) / 2;
            // getScrollX() is added because the canvas follows horizontal text scroll, which keeps
            // the icon fixed on screen. Example: width 600, frame 36, eyePaddingRight 48 and
            // margin 0 give a left edge at 516.
            int clearButtonStart = getScrollX() + (getWidth() - intrinsicWidth
                    - (eyePaddingRight - rightMargin));
            drawable.setBounds(clearButtonStart, viewCenterY,
                    clearButtonStart + intrinsicWidth, viewCenterY + intrinsicHeight);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getEyeDrawable();
        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            // The bounds are in scrolled coordinates, so the touch x gets the same offset. Every
            // action at or right of the icon's left edge is consumed so it doesn't move the
            // cursor, but only ACTION_UP toggles.
            if (((int) event.getX()) + getScrollX() >= bounds.left) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    eyeHandler.setDirection();
                    eyeHandler.startAnimation();

                    if (toggleRunnable == null) {
                        toggleRunnable = new Runnable() {
                            @Override
                            public void run() {
                                int inputType = getInputType();
                                // Keeps flags outside class and variation, then ORs in the other
                                // type of the pair.
                                inputType = inputType & ~(EditorInfo.TYPE_MASK_CLASS
                                        | EditorInfo.TYPE_MASK_VARIATION);
                                int cursorPos = getSelectionEnd();
                                if (isPasswordHidden) {
                                    setInputTypeInternal(inputType | visibleInputType, false);
                                } else {
                                    setInputTypeInternal(inputType | hiddenInputType, false);
                                }
                                // Puts the cursor back at the selection end that was read before
                                // the type change.
                                setSelection(cursorPos);
                            }
                        };
                    }
                    // Delayed by half the remaining animation so the text flips midway. Example:
                    // with 8 frames of 50 ms, starting masked on frame 7 and playing backward
                    // gives 350 ms in total, so the switch comes after 175 ms.
                    postDelayed(toggleRunnable, eyeHandler.getFrameDuration() / 2);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private final class EyeHandler extends Handler {
        private static final int WHAT_START = 0;
        private static final int WHAT_NEXT_FRAME = 1;

        private final AnimationDrawable animation;
        /**
         * IndexFrame，从0到{@link #frameCount}
         */
        private int frameIndex;
        private final int frameCount;
        /**
         * 播放帧的方向，1表示正向播放，-1表示反向播放
         */
        private int direction;

        public EyeHandler(Context context) {
            animation = (AnimationDrawable) context.getResources().getDrawable(
                    R.drawable.pwd_eye_open_close_anim);
            frameCount = animation.getNumberOfFrames();
            // Reads isPasswordHidden, so the field must already hold its computed value.
            resetFrame();
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case WHAT_START:
                case WHAT_NEXT_FRAME:
                    advanceFrame();
                    break;
            }
        }

        Drawable getCurrentFrame() {
            return animation.getFrame(frameIndex);
        }

        void resetFrame() {
            // Masked text (isPasswordHidden false) rests on the last frame, and shown text rests
            // on frame 0.
            frameIndex = isPasswordHidden ? 0 : frameCount - 1;
        }

        void setDirection() {
            // Shown text plays forward toward the last frame, and masked text plays backward
            // toward frame 0.
            direction = isPasswordHidden ? 1 : -1;
        }

        /**
         * 获取当前需要播放的所有帧的时间总数
         * 
         * @return 所有帧的时间总数
         */
        int getFrameDuration() {
            // Treats every remaining frame as lasting as long as the current one.
            final int frameDuration = animation.getDuration(frameIndex);
            int duration = 0;
            if (direction > 0) {
                duration = frameDuration * (frameCount - frameIndex);
            } else if (direction < 0) {
                duration = frameDuration * (frameIndex);
            }
            return duration;
        }

        /**
         * 下一帧的播放
         */
        void advanceFrame() {
            // Cancels the pending step so a tap during an animation keeps a single chain running.
            removeMessages(EyeHandler.WHAT_NEXT_FRAME);
            int nextFrame = frameIndex + direction;
            // At either end no further step is scheduled, so the frame index stays at 0 or
            // frameCount - 1.
            if (nextFrame >= 0 && nextFrame < frameCount) {
                // 准备下一帧
                final int frameDuration = animation.getDuration(frameIndex);
                frameIndex = nextFrame;
                sendEmptyMessageDelayed(EyeHandler.WHAT_NEXT_FRAME, frameDuration);
            }
            // Redraws the field, which picks up the new current frame through getEyeDrawable.
            invalidate();
        }

        void startAnimation() {
            // WHAT_START advances one frame at once; each later step waits for the duration of the
            // frame before it.
            sendEmptyMessage(EyeHandler.WHAT_START);
        }
    }

}

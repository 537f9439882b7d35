/*
 * A Button that draws a state-dependent text shadow, can add a nine-patch background shadow on
 * Android O and later, and reports taps made while it is disabled. init reads the shadow
 * attributes, applies the text shadow once and installs the background shadow.
 * drawableStateChanged then recomputes the shadow color on every state change, or switches to zero
 * radius and offsets when the shadow is turned off. For the long style, every setText resets the
 * text size and caps it when the text is too wide. The color lookup is shared with
 * ShadowTextView.updateTextShadow.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import unnamed.AppTextUtils;
import unnamed.SmartisanCompat;

public class ShadowButton extends Button {
    /**
     * Value of the shadowButtonStyle attribute that marks the long style; any other value,
     * including the -1 default, counts as not long.
     */
    private static final int LONG_BUTTON = 1;
    /**
     * Static, so the bitmap is decoded once by the first button that has a backgroundShadow id and
     * is then shared by every later instance in the process.
     */
    private static Bitmap mBackgroundShadow = null;

    private boolean isLongStyle;
    private boolean mEnableShadow = true;
    private ColorStateList mShadowColors;
    private float mShadowDx;
    private float mShadowDy;
    private float mShadowRadius;
    //禁用状态点击回调
    private OnDisabledClickListener mOnDisabledClickListener;
    private Paint mPaint = new Paint(Color.BLACK);

    public enum LongButtonStyle {
        HIGH_LIGHT,
        RED,
        WHITE,
        GRAY,
    }

    public enum SmallButtonStyle {
        HIGH_LIGHT,
        RED,
        STANDARD
    }

    /**
     * 禁用状态点击回调
     */
    public interface OnDisabledClickListener {
        /**
         * 点击回调
         */
        void onDisabledClick();
    }

    public ShadowButton(Context context) {
        this(context, null);
    }

    public ShadowButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    public ShadowButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.ShadowButton, defStyleAttr, 0);

        mShadowColors = attributes.getColorStateList(R.styleable.ShadowButton_shadowColors);
        mShadowDx = attributes.getFloat(R.styleable.ShadowButton_android_shadowDx, 0);
        mShadowDy = attributes.getFloat(R.styleable.ShadowButton_android_shadowDy, 0);
        mShadowRadius = attributes.getFloat(R.styleable.ShadowButton_android_shadowRadius, 0);
        int backgroundShadowId = attributes.getResourceId(R.styleable.ShadowButton_backgroundShadow, -1);
        int styleId = attributes.getInt(R.styleable.ShadowButton_shadowButtonStyle, -1);
        isLongStyle = styleId == LONG_BUTTON;
        attributes.recycle();

        // Applies the shadow for the initial drawable state; it does nothing when no shadowColors
        // attribute was given.
        ShadowTextView.updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);

        // A missing attribute yields -1 and is skipped, as is any API level below O.
        if (backgroundShadowId > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (mBackgroundShadow == null) {
                    mBackgroundShadow = BitmapFactory.decodeResource(getResources(), backgroundShadowId);
                }
                // The bitmap's own nine-patch chunk supplies the stretch regions for the shadow.
                NinePatch ninePatch = new NinePatch(mBackgroundShadow, mBackgroundShadow.getNinePatchChunk(), null);
                // The left and top gaps are reused for the right and bottom insets, so the shadow
                // extends evenly on opposite sides.
                int leftShadowGap = getResources().getDimensionPixelOffset(
                        R.dimen.shadow_button_bg_shadow_left_gap);
                int topShadowGap = getResources().getDimensionPixelOffset(
                        R.dimen.shadow_button_bg_shadow_top_gap);
                SmartisanCompat.ViewHelper.setShadowProperty(this,
                        ninePatch, mPaint,
                        leftShadowGap, topShadowGap, leftShadowGap, topShadowGap);
                setElevation(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a long style button, resets the text size and limits the max text size
     * when the text is wider than allowed.
     */
    private void limitMaxSizeIfNeed() {
        // setText can run from the superclass constructor before init has set isLongStyle, so at
        // that point this returns early.
        if (!isLongStyle) {
            return;
        }
        // Resetting the size first means each new text is measured at the base size, not at a size
        // capped for earlier text.
        AppTextUtils.setTextSizeFromDimen(getContext(), this, R.dimen.semi_large_text_size);

        int width = getResources().getDimensionPixelSize(R.dimen.shadow_button_text_max_width);
        int textWidth = (int) AppTextUtils.measureTextWidth(this);
        int maxWidth = getMaxWidth();
        // The cap applies when the text is wider than the dimen limit, or wider than getMaxWidth
        // when that is positive; a maxWidth of zero or less is ignored.
        if (textWidth > width || (maxWidth > 0 && textWidth > maxWidth)) {
            setMaxTitleSize(getResources().getDimensionPixelSize(R.dimen.common_max_size));
        }
    }

    private boolean shouldHandleDisabledTouchEvent(MotionEvent event) {
        // Only a disabled button with a listener intercepts touches.
        boolean showOnDisabledDialog = !isEnabled() && mOnDisabledClickListener != null;
        if (showOnDisabledDialog) {
            Rect outRect = new Rect();
            getGlobalVisibleRect(outRect);
            // Tests the raw touch coordinates against the rectangle from getGlobalVisibleRect;
            // touches outside it return false and get normal handling.
            return outRect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return false;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Radius 0 makes setShadowLayer drop the shadow, while the stored values stay for when the
        // shadow is enabled again.
        if (mEnableShadow) {
            ShadowTextView.updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);
        } else {
            ShadowTextView.updateTextShadow(this, mShadowColors, 0, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event inside the rectangle is consumed; the listener fires only on ACTION_UP, so
        // one tap calls it once.
        if (shouldHandleDisabledTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP && mOnDisabledClickListener != null) {
                mOnDisabledClickListener.onDisabledClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置最大按钮文字大小
     *
     * @param maxTitleSize 传入的文字大小为最大大小
     */
    public void setMaxTitleSize(float maxTitleSize) {
        AppTextUtils.setMaxTextSize(this, maxTitleSize);
    }

    /**
     * 设置按钮禁用状态点击回调
     *
     * @param listener 点击回调监听器
     */
    public void setOnDisabledClickListener(OnDisabledClickListener listener) {
        this.mOnDisabledClickListener = listener;
    }

    /**
     * 设置阴影颜色值，如果编辑按钮在布局文件里，可在布局文件里配置阴影颜色
     *
     * @param shadowColors 阴影颜色资源
     * @param shadowRadius 阴影半径
     * @param shadowDx     阴影x坐标偏移量
     * @param shadowDy     阴影y坐标偏移量
     */
    public void setShadowColors(ColorStateList shadowColors,
                                float shadowRadius, float shadowDx, float shadowDy) {
        // Stored so that later state changes and setShadowEnable reuse these values.
        mShadowColors = shadowColors;
        mShadowRadius = shadowRadius;
        mShadowDx = shadowDx;
        mShadowDy = shadowDy;
        ShadowTextView.updateTextShadow(this, shadowColors, shadowRadius, shadowDx, shadowDy);
    }

    /**
     * 着重色按钮带阴影灰色状态可以去掉阴影
     *
     * @param enable 是否启用阴影
     */
    public void setShadowEnable(boolean enable) {
        mEnableShadow = enable;
        // refreshDrawableState leads to drawableStateChanged, which applies or clears the shadow
        // for the new flag.
        refreshDrawableState();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Runs after the text is set, so the width is measured for the new text.
        limitMaxSizeIfNeed();
    }

    public void updateBackgroundStyle(LongButtonStyle buttonBg) {
        if (buttonBg == null) {
            return;
        }
        // -1 stays only if no case matches; generated resource ids are positive, so the check
        // below skips it.
        int resourceId = -1;
        switch (buttonBg) {
            case HIGH_LIGHT:
                resourceId = R.drawable.selector_long_btn_highlight;
                break;
            case RED:
                resourceId = R.drawable.selector_long_btn_red;
                break;
            case WHITE:
                resourceId = R.drawable.selector_long_btn_white;
                break;
            case GRAY:
                resourceId = R.drawable.selector_long_btn_gray;
                break;
        }
        if (resourceId > 0) {
            setBackgroundResource(resourceId);
        }
    }

    /**
     * Same as the long-style overload, but with the small-button selectors.
     */
    public void updateBackgroundStyle(SmallButtonStyle buttonBg) {
        if (buttonBg == null) {
            return;
        }
        int resourceId = -1;
        switch (buttonBg) {
            case HIGH_LIGHT:
                resourceId = R.drawable.selector_small_btn_highlight;
                break;
            case RED:
                resourceId = R.drawable.selector_small_btn_highlight_red;
                break;
            case STANDARD:
                resourceId = R.drawable.selector_small_btn_standard;
                break;
        }
        if (resourceId > 0) {
            setBackgroundResource(resourceId);
        }
    }
}

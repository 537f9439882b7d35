/*
 * A TextView whose shadow color follows its drawable state. init reads a ColorStateList with a
 * radius and offsets, and drawableStateChanged reapplies the shadow whenever the state changes, or
 * clears it while the shadow is disabled. The static updateTextShadow does the color lookup and is
 * also used by ShadowButton.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShadowTextView extends TextView {
    private ColorStateList mShadowColors;
    private float mShadowDx;
    private float mShadowDy;
    private float mShadowRadius;
    private boolean mEnableShadow = true;

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.ShadowTextView, defStyleAttr, defStyleRes);

        mShadowColors = attributes.getColorStateList(R.styleable.ShadowTextView_shadowColors);
        mShadowDx = attributes.getFloat(R.styleable.ShadowTextView_android_shadowDx, 0);
        mShadowDy = attributes.getFloat(R.styleable.ShadowTextView_android_shadowDy, 0);
        // The offsets and radius default to 0 when the attributes are absent.
        mShadowRadius = attributes.getFloat(R.styleable.ShadowTextView_android_shadowRadius, 0);
        attributes.recycle();

        updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);
    }

    public static void updateTextShadow(
            TextView textView, ColorStateList shadowColors, float shadowRadius,
            float shadowDx, float shadowDy) {
        // A null color list means no shadow was configured; if drawableStateChanged runs before
        // init has read the attributes, this check also makes it a no-op.
        if (shadowColors == null || textView == null) {
            return;
        }
        // Picks the color that matches the view's current states, such as pressed or disabled, and
        // falls back to transparent when no entry matches.
        int shadowColor = shadowColors.getColorForState(textView.getDrawableState(), Color.TRANSPARENT);
        textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        textView.invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mEnableShadow) {
            updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);
        } else {
            // Radius 0 removes the shadow layer, while the stored radius and offsets remain for
            // when it is enabled again.
            updateTextShadow(this, mShadowColors, 0, 0, 0);
        }
    }

    /**
     * 设置阴影颜色值，如果编辑按钮在布局文件里，可在布局文件里配置阴影颜色
     *
     * @param shadowColors 阴影颜色资源
     * @param shadowRadius 阴影半径
     * @param shadowDx     阴影x坐标偏移量
     * @param shadowDy     阴影y坐标偏移量
     */
    public void setShadowColors(
            ColorStateList shadowColors,
            float shadowRadius,
            float shadowDx,
            float shadowDy) {
        // Stored so that each later state change reuses these values.
        mShadowColors = shadowColors;
        mShadowRadius = shadowRadius;
        mShadowDx = shadowDx;
        mShadowDy = shadowDy;
        updateTextShadow(this, shadowColors, shadowRadius, shadowDx, shadowDy);
    }

    /**
     * 着重色按钮带阴影灰色状态可以去掉阴影
     *
     * @param enable 是否启用阴影
     */
    public void setShadowEnable(boolean enable) {
        mEnableShadow = enable;
        // Triggers drawableStateChanged, which applies or clears the shadow for the new flag.
        refreshDrawableState();
    }
}

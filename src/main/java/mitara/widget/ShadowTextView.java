/*
 * TextView whose text shadow color follows the view's drawable state, taken from a ColorStateList,
 * while radius and offsets stay fixed per view. The constructor reads the colors and geometry from
 * attributes and applies them once. drawableStateChanged then reapplies them on every state
 * change, or applies zero radius and offsets when shadows are turned off through setShadowEnable.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitara.internal.R;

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

    public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ShadowTextView,
                defStyle, defStyleRes);
        mShadowColors = a.getColorStateList(3);
        mShadowDx = a.getFloat(0, 0f);
        mShadowDy = a.getFloat(1, 0f);
        mShadowRadius = a.getFloat(2, 0f);
        a.recycle();

        updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);
    }

    public static void updateTextShadow(TextView textView, ColorStateList shadowColors,
            float radius, float dx, float dy) {
        // Without a color list the view's existing shadow layer is left untouched, so a view with
        // no shadow color attribute keeps whatever shadow TextView itself configured.
        if (shadowColors == null || textView == null) {
            return;
        }
        int color = shadowColors.getColorForState(textView.getDrawableState(), 0);//default is 0;
        textView.setShadowLayer(radius, dx, dy, color);
        textView.invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mEnableShadow) {
            updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);
        } else {
            // Zero radius removes the shadow layer, while the stored radius and offsets are kept
            // for when shadows are enabled again.
            updateTextShadow(this, mShadowColors, 0f, 0f, 0f);
        }
    }

    public void setShadowColors(ColorStateList shadowColors, float radius, float dx, float dy) {
        mShadowColors = shadowColors;
        mShadowRadius = radius;
        mShadowDx = dx;
        mShadowDy = dy;
        updateTextShadow(this, shadowColors, radius, dx, dy);
    }

    public void setShadowEnable(boolean enable) {
        mEnableShadow = enable;
        // refreshDrawableState leads back into drawableStateChanged, which applies or removes the
        // shadow.
        refreshDrawableState();
    }
}

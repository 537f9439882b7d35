/*
 * Makes a RadioButton's text shadow color follow its drawable state, such as checked or pressed.
 * setShadowColorState stores the color list and geometry and applies them. Each later state change
 * re-resolves the color through drawableStateChanged. Until a color list is given, the shadow is
 * left untouched.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SmartisanRadioShadowButton extends RadioButton{
    
    private ColorStateList mShadowColors;
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;

    public SmartisanRadioShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * At construction no color list is set yet, so the update call returns without effect.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        updateShadowColor();
    }

    public SmartisanRadioShadowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SmartisanRadioShadowButton(Context context) {
        super(context);
    }
    
    private void updateShadowColor() {
        if (mShadowColors != null) {
            // A state with no matching entry falls back to color 0, which is fully transparent.
            setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColors.getColorForState(getDrawableState(), 0));
            invalidate();
        }
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateShadowColor();
    }

    @Override
    public void setFreezesText(boolean freezesText) {
        // Any argument is ignored: text freezing stays off, so the label is not saved with the
        // view's instance state.
        super.setFreezesText(false);
    }
    
    /**
     * Arguments come as dx, dy, radius, while setShadowLayer expects radius first;
     * updateShadowColor reorders them.
     */
    public void setShadowColorState(ColorStateList colors, float dx, float dy, float radius) {
        mShadowColors = colors;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowRadius = radius;
        updateShadowColor();
    }
}

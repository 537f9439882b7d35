package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 支持阴影显示的RadioButton
 */
public class SmartisanRadioShadowButton extends RadioButton {
    /**
     * Shadow settings are kept here so the shadow colour can be picked again whenever the drawable
     * state changes.
     */
    private float mShadowRadius, mShadowDx, mShadowDy;
    private ColorStateList mShadowColors;

    public SmartisanRadioShadowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SmartisanRadioShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SmartisanRadioShadowButton(Context context) {
        // This constructor skips init(). No shadow is drawn until setShadowColorState() is called.
        super(context);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        updateShadowColor();
    }

    private void updateShadowColor() {
        if (mShadowColors != null) {
            setShadowLayer(mShadowRadius, mShadowDx, mShadowDy,
                    mShadowColors.getColorForState(getDrawableState(), 0));
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Checking the button changes its state, so the shadow colour follows the check state.
        updateShadowColor();
    }

    @Override
    public void setFreezesText(boolean freezesText) {
        // Text is never saved with the instance state, whatever value the caller passes.
        super.setFreezesText(false);
    }

    /**
     * Configures the button to draw a shadow behind the text.
     *
     * @param colors shadow color state list.
     * @param dx offset in x direction.
     * @param dy offset in y direction.
     * @param radius blur radius of the shadow.
     */
    public void setShadowColorState(ColorStateList colors, float dx, float dy, float radius) {
        this.mShadowColors = colors;
        this.mShadowDx = dx;
        this.mShadowDy = dy;
        this.mShadowRadius = radius;
        // Applies the shadow right away instead of waiting for the next state change.
        this.updateShadowColor();
    }
}

/*
 * A Button that sets its text shadow from styled attributes and keeps that shadow in step with
 * drawable state. It can also attach a nine-patch background shadow and report taps made while it
 * is disabled. The constructor reads the shadow offsets, radius, color list and an optional shadow
 * resource, then passes them to ShadowTextView.updateTextShadow. drawableStateChanged repeats that
 * call on each state change, using zero radius and offsets after setShadowEnable(false). The
 * updateBackgroundStyle overloads map a style enum to a selector drawable.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.mitara.internal.R;

public class ShadowButton extends Button {
    // Shared by all instances; decoded once from the first resource seen
    private static Bitmap mBackgroundShadow;
    private OnDisabledClickListener mOnDisabledClickListener;
    private boolean mEnableShadow = true;

    private ColorStateList mShadowColors;
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;
    private Paint mPaint = new Paint(Color.BLACK);

    public ShadowButton(Context context) {
        this(context,null);
    }

    public ShadowButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ShadowButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ShadowButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Styled attributes are resolved against defStyle only; the last argument is 0, so
        // defStyleRes plays no part in reading these shadow values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowButton, defStyle, 0);
        mShadowColors = a.getColorStateList(3);
        mShadowDx  = a.getFloat(0, 0f);
        mShadowDy = a.getFloat(1, 0f);
        mShadowRadius = a.getFloat(2, 0f);
        // The default of -1 marks a missing shadow resource, and the check below needs a positive
        // id, so 0 is skipped too.
        int backgroundShadowResId = a.getResourceId(4, -1);
        a.recycle();

        ShadowTextView.updateTextShadow(this,mShadowColors,mShadowRadius,mShadowDx,mShadowDy);
        if (backgroundShadowResId > 0) {
            try {
                if(mBackgroundShadow == null) {
                    mBackgroundShadow = BitmapFactory.decodeResource(getResources(), backgroundShadowResId);
                }
                // Each instance wraps the shared bitmap in its own NinePatch, built from the chunk
                // stored in the decoded image.
                NinePatch backgroundShadow = new NinePatch(mBackgroundShadow, mBackgroundShadow.getNinePatchChunk());
                int leftGap = getResources().getDimensionPixelOffset(mitara.R.dimen.shadow_button_bg_shadow_left_gap);
                int topGap = getResources().getDimensionPixelOffset(mitara.R.dimen.shadow_button_bg_shadow_top_gap);
                // The same gap values go in for right and bottom, so the inset is symmetric on
                // both axes.
                unnamed.SmartisanCompat.ViewHelper.setShadowProperty(this, backgroundShadow, mPaint, leftGap, topGap, leftGap, topGap);
                setElevation(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Disabled touches are consumed only while a listener is set and the touch lies inside the view
    private boolean shouldHandleDisabledTouchEvent(MotionEvent event) {
        // An enabled button, or one with no listener, falls straight through to normal Button
        // handling.
        boolean handleEvent = !isEnabled() && mOnDisabledClickListener != null;
        if(handleEvent) {
            Rect visibleRect = new Rect();
            getGlobalVisibleRect(visibleRect);
            // The raw event coordinates are tested against the rectangle filled by
            // getGlobalVisibleRect.
            return visibleRect.contains((int)event.getRawX(),(int)event.getRawY());
        } else {
            return false;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setShadowEnable reaches this method through refreshDrawableState. When disabled, the
        // colors are kept but radius, dx and dy are all 0.
        if(mEnableShadow) {
            ShadowTextView.updateTextShadow(this, mShadowColors, mShadowRadius,mShadowDx,mShadowDy);
        } else {
            ShadowTextView.updateTextShadow(this, mShadowColors, 0,0,0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event of a disabled touch inside the view is consumed, so the gesture stays here.
        // For example, a DOWN then an UP, both inside, fire onDisabledClick once on the UP. An UP
        // that lands outside goes to super instead.
        if(shouldHandleDisabledTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(mOnDisabledClickListener != null) {
                    mOnDisabledClickListener.onDisabledClick();
                }
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setOnDisabledClickListener(OnDisabledClickListener listener) {
        this.mOnDisabledClickListener = listener;
    }

    /**
     * New values apply at once even when the shadow is switched off. The next drawable state
     * change then reapplies them according to mEnableShadow.
     */
    public void setShadowColors(ColorStateList colors, float radius, float dx, float dy) {
        this.mShadowColors = colors;
        this.mShadowRadius = radius;
        this.mShadowDx = dx;
        this.mShadowDy = dy;
        ShadowTextView.updateTextShadow(this, mShadowColors, mShadowRadius, mShadowDx, mShadowDy);
    }

    public void setShadowEnable(boolean enable) {
        mEnableShadow = enable;
        refreshDrawableState();
    }

    public interface OnDisabledClickListener{
        void onDisabledClick();
    }

    public void updateBackgroundStyle(LongButtonStyle style) {
        if(style == null) return;
        // Stays -1 only if no case matches. The guard below then leaves the current background
        // alone, as a null style also does.
        int bgResId = -1;
        switch (style) {
            case HIGH_LIGHT:
                bgResId = mitara.R.drawable.selector_long_btn_highlight;
                break;
            case RED:
                bgResId = mitara.R.drawable.selector_long_btn_red;
                break;
            case WHITE:
                bgResId = mitara.R.drawable.selector_long_btn_white;
                break;
            case GRAY:
                bgResId = mitara.R.drawable.selector_long_btn_gray;
                break;
        }
        if(bgResId > 0) {
            this.setBackgroundResource(bgResId);
        }
    }

    public enum LongButtonStyle {HIGH_LIGHT, RED, WHITE, GRAY}

    /**
     * This overload serves the small-button selectors and takes a separate enum, so the long and
     * small style sets cannot be mixed.
     */
    public void updateBackgroundStyle(SmallButtonStyle style) {
        if(style == null) return;
        int bgResId = -1;
        switch (style) {
            case HIGH_LIGHT:
                bgResId = mitara.R.drawable.selector_small_btn_highlight;
                break;
            case RED:
                bgResId = mitara.R.drawable.selector_small_btn_highlight_red;
                break;
            case STANDARD:
                bgResId = mitara.R.drawable.selector_small_btn_standard;
                break;
        }
        if(bgResId > 0) {
            this.setBackgroundResource(bgResId);
        }
    }

    public enum SmallButtonStyle {HIGH_LIGHT, RED, STANDARD}

}

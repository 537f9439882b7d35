/*
 * Builds a horizontal strip of equal-width buttons flanked by image action buttons, inside a
 * layout inflated into this vertical LinearLayout, with a shadow beneath it. The constructor reads
 * the action mode and a layout-support flag from styled attributes. It then calls setupButtons,
 * which creates the buttons for that mode and hands them to setButtonsAppearance for styling, so
 * the mode must be known before any button exists. Callers reach buttons by index through the
 * setters, which fill in text and icons and pick the single activated button. The shadow is drawn
 * either by the inflated ImageView or by a ShadowComponent, chosen once by mSupportLayout and
 * checked again by every shadow setter.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class ActionButtonGroup extends LinearLayout {
    /**
     * Read from styleable index 0; any value other than ACTION_MODE_LEFT, not just 1, produces the
     * two-button layout with a right action button.
     */
    private static final int ACTION_MODE_BOTH = 1;
    private static final int ACTION_MODE_LEFT = 0;
    /**
     * Multiplies the text size with font scaling removed, so the cap stays 93% of the unscaled
     * size whatever the system font scale is.
     */
    private static final float MAX_FONT_SCALE_WITH_TEXT = 0.93f;
    private LinearLayout mContainer;
    private ShadowButton[] mBtns;
    private int mActionMode;
    private ImageButton mLeftActionButton;
    private ImageButton mRightActionButton;
    private boolean mSupportLayout;
    private ShadowComponent mShadowComponent;
    private ImageView mShadowView;
    /**
     * Zero means the cap has not been computed yet; once set, the first filter button's result is
     * reused for every later button.
     */
    private float mMaxFontSize;
    private boolean mUseMaxFontSize;

    public ActionButtonGroup(Context context) {
        this(context, null);
    }

    public ActionButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.smartisan_button_group_layout, this);
        mContainer = (LinearLayout) findViewById(R.id.ll_group_button_container);
        mShadowView = (ImageView) findViewById(R.id.smartisan_iv_btn_group_shadow);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionButtonGroup, defStyle,
                0);
        // Index 0 holds the mode and index 1 the layout-support flag, defaulting to left mode and
        // true.
        mActionMode = a.getInt(0, ACTION_MODE_LEFT);
        mSupportLayout = a.getBoolean(1, true);
        a.recycle();
        // Must run after the attributes are read, because getButtonCount and the layout branch
        // both depend on mActionMode.
        setupButtons();
        initShadowView(attrs, defStyle);
    }

    /**
     * Each call makes a new button whose params setupButtons later casts to
     * LinearLayout.LayoutParams to add a margin on the side facing the filter buttons.
     */
    private ImageButton createActionButton() {
        ImageButton imgBtn = new ImageButton(getContext());
        imgBtn
                .setLayoutParams(new LayoutParams(
                        (int) getResources().getDimension(R.dimen.smartisan_button_fixed_width),
                        (int) getResources().getDimension(
                                R.dimen.samrtisan_button_fixed_height)));
        imgBtn.setMaxWidth((int) getContext().getResources().getDimension(
                R.dimen.smartisan_button_limit_min_width));
        imgBtn.setBackgroundResource(mitara.R.drawable.selector_small_btn_standard);
        return imgBtn;
    }

    private void initShadowView(AttributeSet attrs, int defStyle) {
        // When false, mShadowComponent stays null; the shadow setters test the same flag, so they
        // never touch the null component.
        if (!mSupportLayout)
            mShadowView.setVisibility(View.VISIBLE);
        else {
            mShadowComponent = new ShadowComponent(this, attrs, defStyle) {

                @Override
                int getDefaultShadowRes() {
                    return R.drawable.smartisan_secondary_bar_shadow;
                }

                @Override
                boolean isShadowVisibleDefault() {
                    return true;
                }

                @Override
                protected void onShadowLayout() {
                    super.onShadowLayout();
                }
            };
        }
    }

    // Caps the text size so large system font scales don't overflow the filter buttons
    private void setButtonTextSize(TextView btn) {
        if (btn == null) {
            return;
        }
        // Example: text size 46px at font scale 1.15 gives 46/1.15*0.93 = 37.2px, below 46, so the
        // cap applies; at scale 0.85 with 34px it gives 37.2px, above 34, so no cap. The cap
        // applies exactly when fontScale exceeds 0.93.
        if (mMaxFontSize == 0) {
            Configuration config = getResources().getConfiguration();
            mMaxFontSize = (btn.getTextSize() / config.fontScale) * MAX_FONT_SCALE_WITH_TEXT;
            if (btn.getTextSize() > mMaxFontSize) {
                mUseMaxFontSize = true;
            }
        }
        if (mUseMaxFontSize) {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxFontSize);
        }
    }

    private void setButtonsAppearance() {
        int i = 0;
        while (i < mBtns.length) {
            // Several buttons are styled as one segmented control: the first gets the left
            // background, the last the right, the rest the middle, so a pair has no middle piece.
            if (mBtns.length > 1) {
                mBtns[i].setTextAppearance(getContext(),
                        mitara.R.style.SmallButton_Filter);
                if (i == 0) {
                    mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_filter_left);
                } else if (i == mBtns.length - 1) {
                    mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_filter_right);
                } else {
                    mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_filter_middle);
                }
                ColorStateList colors = getResources().getColorStateList(
                        R.color.filter_button_text_shadow_colors);
                mBtns[i].setShadowColors(colors, 0.1f, 0, -2.0f);
                // Must follow setTextAppearance, which sets the text size that setButtonTextSize
                // reads and possibly overrides.
                setButtonTextSize(mBtns[i]);

            } else {
                mBtns[i].setTextAppearance(getContext(),
                        mitara.R.style.SmallButton_Standard);
                mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_standard);
            }
            mBtns[i].setEllipsize(TextUtils.TruncateAt.END);
            mBtns[i].setMaxLines(1);
            i++;
        }

    }

    private void setupButtons() {
        ImageButton leftBtn = createActionButton();
        LinearLayout.LayoutParams leftButtonParam = (LinearLayout.LayoutParams) leftBtn
                .getLayoutParams();
        leftButtonParam.rightMargin = getResources().getDimensionPixelSize(
                R.dimen.action_button_left_margin);
        leftBtn.setLayoutParams(leftButtonParam);
        mContainer.addView(leftBtn);
        mLeftActionButton = leftBtn;
        int btnCount = getButtonCount();
        // Left mode makes four centred buttons and pads the container's right edge instead of
        // adding a right action button, so getRightActionButton returns null here.
        if (mActionMode == ACTION_MODE_LEFT) {
            int rightPadding = getResources().getDimensionPixelSize(
                    R.dimen.button_group_left_right_padding);
            mContainer.setPadding(getPaddingLeft(), getPaddingTop(), rightPadding,
                    getPaddingBottom());
            mBtns = new ShadowButton[btnCount];
            for (int i = 0; i < btnCount; i++) {
                mBtns[i] = new ShadowButton(getContext());
                LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT);
                btnParam.weight = 1;
                mBtns[i].setLayoutParams(btnParam);
                mContainer.addView(mBtns[i]);
            }
        } else {
            // Any other mode makes two left-aligned buttons and then appends a right action
            // button, keeping the order left button, buttons, right button.
            mBtns = new ShadowButton[btnCount];
            for (int i = 0; i < btnCount; i++) {
                mBtns[i] = new ShadowButton(getContext());
                LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT);
                btnParam.weight = 1;
                mBtns[i].setLayoutParams(btnParam);
                mBtns[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                mContainer.addView(mBtns[i]);
            }
            ImageButton rightBtn = createActionButton();
            LinearLayout.LayoutParams rightButtonParam = (LinearLayout.LayoutParams) rightBtn
                    .getLayoutParams();
            rightButtonParam.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.action_button_left_margin);
            rightBtn.setLayoutParams(rightButtonParam);
            mContainer.addView(rightBtn);
            mRightActionButton = rightBtn;
        }
        setButtonsAppearance();
    }

    /**
     * Index must be in 0 to getButtonCount()-1, otherwise the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public ShadowButton getButton(int index) {
        return mBtns[index];
    }

    public int getButtonCount() {
        int btnCount;
        if (mActionMode == ACTION_MODE_LEFT) {
            btnCount = 4;
        } else {
            btnCount = 2;
        }
        return btnCount;
    }

    public ImageButton getLeftActionButton() {
        return mLeftActionButton;
    }

    public ImageButton getRightActionButton() {
        return mRightActionButton;
    }

    public void setActionButtonGroupBackground(int resId) {
        mContainer.setBackgroundResource(resId);
    }

    public void setActionButtonGroupBackground(Drawable background) {
        mContainer.setBackground(background);
    }

    public void setActionButtonGroupBackgroundColor(int color) {
        mContainer.setBackgroundColor(color);
    }

    public void setActionButtonGroupShadowVisibility(boolean isVisible) {
        if (!mSupportLayout)
            mShadowView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        else
            mShadowComponent.setShadowVisible(isVisible);
    }

    /**
     * Activates only the button at index and deactivates the others; an index outside the array
     * leaves every button deactivated.
     */
    public void setButtonActivated(int index) {
        int i = 0;
        while (i < mBtns.length) {
            mBtns[i].setActivated(i == index ? true : false);
            i++;
        }
    }

    public void setButtonDrawable(int index, int drawableId) {
        setButtonDrawable(index, getResources().getDrawable(drawableId));
    }

    public void setButtonDrawable(int index, Drawable buttonDrawable) {
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.action_button_icon_inset_left);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.action_button_icon_inset_right);
        // Adds horizontal insets only and sets the result as the left compound drawable, clearing
        // any top, right or bottom drawable on that button.
        Drawable drawable= new InsetDrawable(buttonDrawable, leftPadding, 0, rightPadding, 0);
        mBtns[index].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setButtonText(int index, int textRes) {
        setButtonText(index, getResources().getString(textRes));
    }

    public void setButtonText(int index, CharSequence text) {
        mBtns[index].setText(text);
    }

    public void setShadowDrawable(int resId) {
        if (!mSupportLayout)
            mShadowView.setBackgroundResource(resId);
        else
            mShadowComponent.setShadowDrawable(resId);
    }

}

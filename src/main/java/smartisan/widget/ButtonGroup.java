/*
 * A vertical group that inflates a horizontal button container and a shadow image into itself,
 * then fills the container with a set number of ShadowButtons that share its width equally. The
 * constructor reads button_count, has_button_gap and support_layout from the attributes, checks
 * the count, builds and styles the buttons, and only then sets up the shadow. With a gap, the
 * buttons use the standard style and overlap by a fixed margin. Without one, they use the filter
 * style with left, middle and right backgrounds. setButtonCount rebuilds the buttons with the same
 * steps.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 用于展示一组水平排列的、平分“设备宽度 - 间隔”、“具有阴影效果”的按钮。
 */
public class ButtonGroup extends LinearLayout {

    private static final int DEFAULT_BTN_COUNT = 3;
    private static final float MAX_FONT_SCALE_WITH_TEXT = 0.93f;
    private LinearLayout mContainer;
    private ImageView mShadowView;

    private boolean mSupportLayout;
    private ShadowComponent mShadowComponent;
    private int mBtnCount;
    private ShadowButton[] mBtns;
    /**
     * Capped text size in pixels for filter buttons; 0 means it has not been computed yet, and
     * once set it is kept across rebuilds.
     */
    private float mMaxFontSize;
    private boolean mUseMaxFontSize;

    /**
     * True selects separate standard buttons; false selects joined filter buttons and adds side
     * padding to the container.
     */
    private boolean mHasBtnGap;

    public ButtonGroup(Context context) {
        this(context, null);
    }

    public ButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.smartisan_button_group_layout, this);
        this.mContainer = (LinearLayout) view.findViewById(R.id.ll_group_button_container);
        this.mShadowView = (ImageView) view.findViewById(R.id.smartisan_iv_btn_group_shadow);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonGroup,
                defStyle, 0);
        this.mBtnCount = ta.getInt(R.styleable.ButtonGroup_button_count, DEFAULT_BTN_COUNT);
        this.mHasBtnGap = ta.getBoolean(R.styleable.ButtonGroup_has_button_gap, true);
        this.mSupportLayout = ta.getBoolean(R.styleable.ButtonGroup_support_layout, true);
        ta.recycle();
        // A count of zero or less makes the constructor throw IllegalArgumentException.
        verifyButtonCount(mBtnCount);
        setupButtons();
        initShadowView(attrs, defStyle);
    }

    private void initShadowView(AttributeSet attrs, int defStyle) {
        // Without layout support, the plain shadow ImageView is shown and mShadowComponent stays
        // null; the shadow setters check mSupportLayout before touching it.
        if (!mSupportLayout) {
            this.mShadowView.setVisibility(VISIBLE);
            return;
        }
        this.mShadowComponent = new ShadowComponent(this, attrs, defStyle) {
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

    private void setButtonTextSize(TextView button) {
        if (button == null) {
            return;
        }
        if (this.mMaxFontSize == 0.0f) {
            Configuration config = getResources().getConfiguration();
            // Worked example: 42px text at fontScale 1.5 gives 42 / 1.5 × 0.93 = 26.04px. Since 28
            // > 26.04, the flag is set, and each filter button then gets 26.04px, a size that no
            // longer follows the font scale.
            this.mMaxFontSize = (button.getTextSize() / config.fontScale) * MAX_FONT_SCALE_WITH_TEXT;
            if (button.getTextSize() / config.fontScale > this.mMaxFontSize) {
                this.mUseMaxFontSize = true;
            }
        }
        if (mUseMaxFontSize) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mMaxFontSize);
        }

    }

    private void setButtonsAppearance() {
        for (int i = 0; i < this.mBtnCount; i++) {
            // A single button always gets the standard style, even when mHasBtnGap is false.
            if (this.mHasBtnGap || this.mBtnCount <= 1) {
                mBtns[i].setTextAppearance(getContext(), R.style.SmallButton_Standard);
                mBtns[i].setBackgroundResource(R.drawable.selector_small_btn_standard);
            } else {
                mBtns[i].setTextAppearance(getContext(), R.style.SmallButton_Filter);
                // The first and last buttons get the left and right end backgrounds; with two
                // buttons, no middle background is used.
                if (i == 0) {
                    mBtns[i].setBackgroundResource(R.drawable.selector_small_btn_filter_left);
                } else if (i == this.mBtnCount - 1) {
                    mBtns[i].setBackgroundResource(R.drawable.selector_small_btn_filter_right);
                } else {
                    mBtns[i].setBackgroundResource(R.drawable.selector_small_btn_filter_middle);
                }
                ColorStateList result = getResources()
                        .getColorStateList(R.color.filter_button_text_shadow_colors);
                mBtns[i].setShadowColors(result, 1.0f / 10.0f, 0, -2);
                setButtonTextSize(mBtns[i]);
            }
            mBtns[i].setEllipsize(TextUtils.TruncateAt.END);
            mBtns[i].setMaxLines(1);
        }
    }

    private void setupButtons() {
        if (!this.mHasBtnGap) {
            int pddingDimension = getResources().getDimensionPixelSize(R.dimen.button_group_left_right_padding);
            this.mContainer.setPadding(pddingDimension, getPaddingTop(),
                    pddingDimension, getPaddingBottom());
        }
        // Old buttons are removed before new ones are made, so rebuilding through setButtonCount
        // does not append to the previous set.
        if (this.mBtns != null) {
            for (ShadowButton btn : this.mBtns) {
                this.mContainer.removeView(btn);
            }
        }
        this.mBtns = new ShadowButton[this.mBtnCount];
        int btnGap = getResources().getDimensionPixelSize(R.dimen.button_group_btn_gap);
        for (int i = 0; i < this.mBtnCount; i++) {
            this.mBtns[i] = new ShadowButton(getContext());
            // Width 0 with weight 1 splits the container width evenly; for example, 3 buttons in a
            // 900px container with no margins get 300px each.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            if (this.mHasBtnGap && i != 0) {
                // Each button after the first is pulled left by btnGap pixels, so it overlaps its
                // neighbour.
                params.leftMargin = -btnGap;
            }
            this.mBtns[i].setLayoutParams(params);
            this.mContainer.addView(this.mBtns[i]);
        }
        setButtonsAppearance();
    }

    private void verifyButtonCount(int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("the count must be a positive value, but count=" + count);
        }
    }

    public ShadowButton getButton(int index) {
        // The index is not checked; a value outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        return this.mBtns[index];
    }

    public int getButtonCount() {
        return this.mBtnCount;
    }

    public void setButtonActivated(int btnIndex) {
        for (int i = 0; i < mBtnCount; i++) {
            // Only the button at btnIndex is activated and all others are cleared; an index
            // outside the range clears every button.
            mBtns[i].setActivated(i == btnIndex);
        }
    }

    public void setButtonCount(int n, boolean hasBtnGap) {
        // The count is checked before any field changes, so an invalid n throws and leaves the
        // group as it was.
        verifyButtonCount(n);
        this.mBtnCount = n;
        this.mHasBtnGap = hasBtnGap;
        setupButtons();
    }

    public void setButtonGroupBackground(int resId) {
        this.mContainer.setBackgroundResource(resId);
    }

    public void setButtonGroupBackground(Drawable drawable) {
        this.mContainer.setBackground(drawable);
    }

    public void setButtonGroupBackgroundColor(int color) {
        this.mContainer.setBackgroundColor(color);
    }

    public void setButtonGroupShadowVisibility(boolean visible) {
        if (mSupportLayout) {
            this.mShadowComponent.setShadowVisible(visible);
        } else {
            this.mShadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setButtonText(int index, int resId) {
        setButtonText(index, getResources().getString(resId));
    }

    public void setButtonText(int index, CharSequence text) {
        this.mBtns[index].setText(text);
    }

    public void setShadowDrawable(int resId) {
        if (mSupportLayout) {
            this.mShadowComponent.setShadowDrawable(resId);
        } else {
            this.mShadowView.setBackgroundResource(resId);
        }
    }
}

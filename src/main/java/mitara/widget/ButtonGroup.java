package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

/**
 * smartisan button group: a row of buttons, either separated by a gap or joined together,
 * with a shadow below.
 */
public class ButtonGroup extends LinearLayout {

    /**
     * Text in joined buttons is capped at 93% of its unscaled size. For example, 42px at fontScale
     * 1.5 gives 28px unscaled and a 26.04px cap.
     */
    private final static float MAX_FONT_SCALE_WITH_TEXT = 0.93f;

    /**
     * the buttons count of group. such as 2 buttons or 3 buttons
     */
    private int mBtnCount;
    /**
     * the components of the group
     */
    private ShadowButton[] mBtns;

    /**
     * the container LinearLayout
     */
    private LinearLayout mContainer;

    /**
     * the shadow image view
     */
    private ImageView mShadowView;
    /**
     * must add a gap between two buttons?
     */
    private boolean mHasBtnGap;

    private boolean mSupportLayout;

    private ShadowComponent mShadowComponent;

    private float mMaxFontSize;
    private boolean mUseMaxFontSize;
    private static final int DEFAULT_BTN_COUNT = 3;

    public ButtonGroup(Context context) {
        this(context, null);
    }

    public ButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.smartisan_button_group_layout, this);
        mContainer = (LinearLayout) findViewById(R.id.ll_group_button_container);
        mShadowView = (ImageView) findViewById(R.id.smartisan_iv_btn_group_shadow);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ButtonGroup,
                defStyle, 0);
        // Attributes are read by index, so the styleable must list button count, gap flag and
        // layout support in this order.
        mBtnCount = array.getInt(0, DEFAULT_BTN_COUNT);
        mHasBtnGap = array.getBoolean(1, true);
        mSupportLayout = array.getBoolean(2, true);
        array.recycle();

        // Throws before any buttons are built, so a layout with a count of zero or less fails to
        // inflate.
        verifyButtonCount(mBtnCount);

        setupButtons();

        initShadowView(attrs, defStyle);
    }

    private void initShadowView(AttributeSet attrs, int defStyleAttr) {
        // Without layout support the shadow is the fixed image view from the inflated layout and
        // is shown at once; mShadowComponent stays null.
        if (!mSupportLayout) {
            mShadowView.setVisibility(VISIBLE);
            return;
        }
        mShadowComponent = new ShadowComponent(this, attrs, defStyleAttr) {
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

    private void setButtonTextSize(TextView textView) {
        if (textView == null) {
            return;
        }
        // The cap is computed once from the first button styled and reused for every later button,
        // including after setButtonCount.
        if (mMaxFontSize == 0) {
            Configuration configuration = getResources().getConfiguration();
            mMaxFontSize = textView.getTextSize() / configuration.fontScale
                    * MAX_FONT_SCALE_WITH_TEXT;
            // This compares a value with 93% of itself, so it holds for any positive size and the
            // cap is applied.
            if (textView.getTextSize() / configuration.fontScale > mMaxFontSize) {
                mUseMaxFontSize = true;
            }
        }

        if (mUseMaxFontSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxFontSize);
        }
    }

    private void setButtonsAppearance() {
        for (int i = 0; i < mBtnCount; ++i) {
            //the style of the button with a gap between each button
            if (mHasBtnGap || mBtnCount <= 1) {
                mBtns[i].setTextAppearance(getContext(), mitara.R.style.SmallButton_Standard);
                mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_standard);
            } else {
                //the style of the button with no gap between each button
                mBtns[i].setTextAppearance(getContext(), mitara.R.style.SmallButton_Filter);
                // The left and right ends get rounded backgrounds and any inner buttons get a flat
                // middle one, so the row looks like one joined bar.
                if (i == 0) {
                    mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_filter_left);
                } else if (i == mBtnCount - 1) {
                    mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_filter_right);
                } else {
                    mBtns[i].setBackgroundResource(mitara.R.drawable.selector_small_btn_filter_middle);
                }

                //setup the text shadow color
                ColorStateList stateList = getResources().getColorStateList(
                        R.color.filter_button_text_shadow_colors);
                mBtns[i].setShadowColors(stateList, 0.1f, 0f, -2);
                setButtonTextSize(mBtns[i]);
            }

            mBtns[i].setEllipsize(TextUtils.TruncateAt.END);
            mBtns[i].setMaxLines(1);
        }
    }

    private void setupButtons() {
        // Joined buttons are inset by a fixed side padding; gapped ones keep the container's own
        // padding.
        if (!mHasBtnGap) {
            int padding = getResources().getDimensionPixelSize(
                    R.dimen.button_group_left_right_padding);
            mContainer.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }

        // Creates a fresh array each call and removes the buttons from any earlier call from
        // mContainer first, so calling setButtonCount again replaces the buttons already shown.
        if (mBtns != null) {
            for (ShadowButton btn : mBtns) {
                mContainer.removeView(btn);
            }
        }
        mBtns = new ShadowButton[mBtnCount];
        int gap = getResources().getDimensionPixelSize(R.dimen.button_group_btn_gap);
        for (int i = 0; i < mBtnCount; ++i) {
            mBtns[i] = new ShadowButton(getContext());

            LayoutParams params = new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            // Zero width with equal weight splits the row evenly between all buttons.
            params.weight = 1;

            //if the buttons have a gap between each other
            if (mHasBtnGap && i != 0) {
                // A negative margin pulls each later button left over its neighbour. It likely
                // offsets the transparent padding in the button background, but the code does not
                // show why.
                params.leftMargin = -gap;
            }

            mBtns[i].setLayoutParams(params);
            mContainer.addView(mBtns[i]);
        }

        setButtonsAppearance();
    }

    private void verifyButtonCount(int btnCount) {
        if (btnCount <= 0) {
            throw new IllegalArgumentException("the count must be a positive value, but count="
                    + btnCount);
        }
    }

    /**
     * index must be in [0, getButtonCount()); anything else throws ArrayIndexOutOfBoundsException.
     */
    public ShadowButton getButton(int index) {
        return mBtns[index];
    }

    public int getButtonCount() {
        return mBtnCount;
    }

    public void setShadowDrawable(int resId) {
        // Routes to whichever shadow mode the constructor set up, since only one of the two
        // shadows is active.
        if (mSupportLayout) {
            mShadowComponent.setShadowDrawable(resId);
        } else {
            mShadowView.setBackgroundResource(resId);
        }
    }

    /**
     * set the activated state for the button at the specified index. only the button at the
     * specified index will be actived, others will be deactived.
     *
     * @param selectedIndex the index of the button which will be activated.
     */
    public void setButtonActivated(int selectedIndex) {
        // An index outside the range deactivates every button.
        for (int index = 0; index < mBtnCount; ++index) {
            mBtns[index].setActivated(index == selectedIndex);
        }
    }

    /**
     * set the button count of this group
     *
     * @param btnCount  the number of buttons, must be positive
     * @param hasBtnGap whether add a gap between two buttons?
     */
    public void setButtonCount(int btnCount, boolean hasBtnGap) {
        verifyButtonCount(btnCount);
        mBtnCount = btnCount;
        mHasBtnGap = hasBtnGap;

        setupButtons();
    }

    public void setButtonGroupBackground(int resId) {
        mContainer.setBackgroundResource(resId);
    }


    public void setButtonGroupBackground(Drawable background) {
        mContainer.setBackground(background);
    }

    public void setButtonGroupBackgroundColor(int color) {
        mContainer.setBackgroundColor(color);
    }

    public void setButtonGroupShadowVisibility(boolean visible) {
        if (mSupportLayout) {
            mShadowComponent.setShadowVisible(visible);
        } else {
            mShadowView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setButtonText(int index, int resId) {
        setButtonText(index, getResources().getString(resId));
    }

    public void setButtonText(int index, CharSequence text) {
        mBtns[index].setText(text);
    }

}

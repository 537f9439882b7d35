/*
 * Builds a three-part title bar with a left button, a center view and a row of right buttons, plus
 * an optional secondary bar underneath, first from the XML attributes read in the constructor and
 * later from public setters. The center slot holds one view picked by a style number: a spinner
 * view, a radio tab group, a marquee view or a separator view. Setters forward text, icons and
 * colors to whichever of these is present and do nothing for the rest. Clicks from every slot go
 * to small listener interfaces, with an index where there are several choices. Each measure pass,
 * and a handler message posted after text changes, re-runs adjustContainerParams. That method
 * sizes placeholders and margins so the center stays centered when it fits and moves to sit
 * between the side containers when it does not.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartisanComboTitleBar extends RelativeLayout {

    // smtt title bar style
    public static final int STYLE_CONTENT_NORMAL = 0;
    /**
     * Values of the centerContentStyle attribute and of the centerStyle argument that
     * setCenterTextStyle switches on. Any other non-negative value builds no new center view.
     */
    public static final int STYLE_CONTENT_RADIO_TAB = 1;
    public static final int STYLE_CONTENT_SPINNER_DROP = 2;
    public static final int STYLE_CONTENT_RANGE = 3;
    public static final int STYLE_CONTENT_MARQUEE = 4;
    public static final int STYLE_CONTENT_SEPARATOR = 5;

    /**
     * Only message the handler is sent. schedule2AdjustTitle removes any pending copy before
     * posting, so at most one is queued.
     */
    private static final int MSG_LAYOUT_TITLE = 1;
    /**
     * Marks an absent style attribute. The left and center setters treat any negative style as
     * "leave unchanged". For right buttons, -1 instead selects plain background drawables and
     * gives the last button a trailing margin.
     */
    private static final int STYLE_DEFAULT = -1;
    private FrameLayout mLeftContainer;
    private RelativeLayout mMidContainer;
    private LinearLayout mRightContainer;
    private RelativeLayout mPrimaryTitleLayout;
    /**
     * List position doubles as the buttonIndex passed to RightBtnClickListener. The list stays
     * null if the two-array form had no style array, and is empty if the single-style form had no
     * icon reference.
     */
    private List<SmartisanButton> mRightButtonList;
    private SmartisanButton mLeftButton;
    private int mLeftButtonStyle;
    private int mRightButtonStyle;
    /**
     * Resource id that may name either an array of drawables or one drawable. The single-style
     * setRightButtonStyle tells them apart by trying to open it as a typed array.
     */
    private int mRightButtonIconRefList;
    private int mSecondaryLayoutRef;
    private String mLeftButtonText;
    private String mRightButtonText;
    private int mCenterContentStyle;
    private View mCenterContentView;
    private String mCenterContentText;
    private String[] mCenterContentArray;
    private String mCenterSubContentText;
    private boolean mIsRangeVerticalScroll;
    private int mCenterLeftIconRef;
    private View mLeftPlaceholder;
    private View mRightPlaceholder;
    private View mPrimaryTitleShadow;
    private View mSecondaryBarShadow;
    /**
     * Gap kept between the center container and each side, read once from a dimension resource and
     * used in every width sum in adjustContainerParams.
     */
    private int mMidDefMargin;
    private ColorStateList mTitleColor;
    private ColorStateList mSubtitleColor;
    /**
     * When true, the constructor moves the primary shadow into this bar's parent once the first
     * layout has run.
     */
    private boolean isSupportLayout;
    /**
     * Every message it handles triggers adjustContainerParams. It is posted from the text and
     * range-icon setters so the center is re-laid out after its content width changes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adjustContainerParams();
        }

    };

    private FrameLayout mSecondaryBarContainer;

    /**
     * Ids given to right buttons by position, so each button has a stable id. Both right-button
     * builders index this array with the button position, so an eleventh button would index past
     * its end.
     */
    private static final int[] mRightBtnIds = {
            R.id.smartisan_id_combo_titlebar_right_btn1, R.id.smartisan_id_combo_titlebar_right_btn2,
            R.id.smartisan_id_combo_titlebar_right_btn3, R.id.smartisan_id_combo_titlebar_right_btn4,
            R.id.smartisan_id_combo_titlebar_right_btn5, R.id.smartisan_id_combo_titlebar_right_btn6,
            R.id.smartisan_id_combo_titlebar_right_btn7, R.id.smartisan_id_combo_titlebar_right_btn8,
            R.id.smartisan_id_combo_titlebar_right_btn9, R.id.smartisan_id_combo_titlebar_right_btn10
    };

    public SmartisanComboTitleBar(Context context) {
        this(context, null);
    }

    public SmartisanComboTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartisanComboTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them. Every later step and setter relies on these
        // fields being set here.
        LayoutInflater.from(context).inflate(R.layout.combo_title_layout, this, true);
        mPrimaryTitleLayout = (RelativeLayout) findViewById(R.id.primary_title);
        mLeftContainer = (FrameLayout) findViewById(R.id.left_container);
        mMidContainer = (RelativeLayout) findViewById(R.id.mid_container);
        mRightContainer = (LinearLayout) findViewById(R.id.right_container);
        mLeftPlaceholder = findViewById(R.id.left_placeholder);
        mRightPlaceholder = findViewById(R.id.right_placeholder);
        mPrimaryTitleShadow = findViewById(R.id.primary_title_shadow);
        mSecondaryBarShadow = findViewById(R.id.secondary_bar_shadow);

        mSecondaryBarContainer = (FrameLayout) findViewById(R.id.secondary_bar_container);
        mMidDefMargin = getResources().getDimensionPixelOffset(R.dimen.mid_container_margin);
        // All attributes are read into fields before anything is built, because the builders
        // called below read these fields rather than the TypedArray.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartisanComboTitleBar);

        mLeftButtonStyle = a.getInt(R.styleable.SmartisanComboTitleBar_leftButtonStyle, STYLE_DEFAULT);
        mLeftButtonText = a.getString(R.styleable.SmartisanComboTitleBar_leftButtonText);
        mCenterContentStyle = a.getInt(R.styleable.SmartisanComboTitleBar_centerContentStyle, STYLE_DEFAULT);
        // -1 stands for "attribute not set". Later checks compare against zero (< 0 or <= 0) to
        // decide whether a reference is present.
        mCenterLeftIconRef = a.getResourceId(R.styleable.SmartisanComboTitleBar_centerLeftIcon, -1);
        mCenterContentRef = a.getResourceId(R.styleable.SmartisanComboTitleBar_centerContentRef, -1);
        mSecondaryLayoutRef = a.getResourceId(R.styleable.SmartisanComboTitleBar_secondaryLayout, -1);

        // With no resource reference, the attribute is read as an inline string. With a reference,
        // it is tried as a string resource first; if that lookup throws NotFoundException, it is
        // read as a string array instead. If that second lookup also fails, the exception leaves
        // the constructor.
        if (mCenterContentRef < 0) {
            mCenterContentText = a.getString(R.styleable.SmartisanComboTitleBar_centerContentRef);
        } else {
            try {
                mCenterContentText = getContext().getResources().getString(mCenterContentRef);
            } catch (Resources.NotFoundException e) {
                mCenterContentArray = getContext().getResources().getStringArray(mCenterContentRef);
            }
        }

        mCenterSubContentText = a.getString(R.styleable.SmartisanComboTitleBar_centerSubContentRef);
        mIsRangeVerticalScroll = a.getBoolean(R.styleable.SmartisanComboTitleBar_isCenterRangeVerticalScroll, false);

        mRightButtonStyle = a.getInt(R.styleable.SmartisanComboTitleBar_rightButtonStyle, STYLE_DEFAULT);
        mRightButtonText = a.getString(R.styleable.SmartisanComboTitleBar_rightButtonText);
        mRightButtonIconRefList = a.getResourceId(R.styleable.SmartisanComboTitleBar_rightIconArray, -1);
        int rightStyleArrayRef = a.getResourceId(R.styleable.SmartisanComboTitleBar_rightStyleArray, -1);
        int rightResArrayRef = a.getResourceId(R.styleable.SmartisanComboTitleBar_rightResArray, -1);

        mTitleColor = a.getColorStateList(R.styleable.SmartisanComboTitleBar_smtTitleTextColor);
        mSubtitleColor = a.getColorStateList(R.styleable.SmartisanComboTitleBar_smtSubtitleTextColor);
        // TypedArray must be recycled after its last read; everything needed later was copied into
        // fields or the locals above.
        isSupportLayout = a.getBoolean(R.styleable.SmartisanComboTitleBar_support_layout, false);
        a.recycle();

        // Read before setRightButtonStyle, which uses it for the negative and trailing margins
        // between right buttons.
        mDefaultSpacingSize = context.getResources().getDimensionPixelSize(R.dimen.smartisan_small_blank_spacing_width);

        // The center is built first; setCenterSpinnerStyle inside it reads the scroll flag, left
        // icon, content text, content array and colors stored above.
        initCenterTextStyle(mCenterContentStyle, mCenterContentArray, mCenterContentText);
        setLeftButtonStyle(mLeftButtonStyle, mLeftButtonText);
        // style 10: per-button styles and resources come from two typed arrays
        if (mRightButtonStyle == 10) {
            setRightButtonStyle(rightStyleArrayRef, rightResArrayRef);
        } else {
            // Any style other than 10 uses one style for all buttons, with either rightButtonText
            // or the icon reference.
            setRightButtonStyle(mRightButtonStyle, mRightButtonText, mRightButtonIconRefList);
        }
        setSecondaryLayoutStyle(mSecondaryLayoutRef);

        if (isSupportLayout) {
            // The listener removes itself on its first call, so the shadow is moved only once.
            // That happens after the first layout, when getParent() and getBottom() have real
            // values.
            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    removeOnLayoutChangeListener(this);
                    updatePrimaryShadowParent();
                }
            });
        }
    }

    /**
     * Radio tabs report the tapped index through this callback, which forwards it to
     * mCenterViewClickListener. setCenterViewClickListener leaves radio groups out of its plain
     * click handler, so tab clicks always come through here.
     */
    private SmartisanRadioGroup.SmartisanRadioTabGroupCallback mRadioTabGroupCallback = new SmartisanRadioGroup.SmartisanRadioTabGroupCallback() {

        @Override
        public void onRadioTabClick(int index) {
            if (mCenterViewClickListener != null) {
                mCenterViewClickListener.onCenterViewClickListener(mCenterContentView, index);
            }
        }
    };
    private CenterRangeClickListener mCenterRangeClickListener;
    private CenterDropClickListener mCenterDropClickListener;
    private CenterViewClickListener mCenterViewClickListener;
    private RightBtnClickListener mRightViewClickListener;
    private LeftBtnClickListener mLeftViewClickListener;
    private int mDefaultSpacingSize;
    private int mCenterContentRef;

    /**
     * Reads measured widths, so it is only meaningful after a measure pass. side is the wider of
     * the two side containers. Example: parent 1080, margin 20, left 150, right 300, mid 400, so
     * side is 300. Since 400 + 600 = 1000 is below 1080 - 40 = 1040, the centered branch runs:
     * both placeholders get 300, the available center width is 1080 - 600 - 40 = 440, and both
     * margins are 20.
     */
    private void adjustContainerParams() {
        int leftWidth = mLeftContainer.getMeasuredWidth();
        int midWidth = mMidContainer.getMeasuredWidth();
        int rightWidth = mRightContainer.getMeasuredWidth();
        int parentWidth = getMeasuredWidth();

        int side = Math.max(leftWidth, rightWidth);
        RelativeLayout.LayoutParams midLp = getMidContainerParams();

        // Before the first measure, parentWidth is 0 and nothing is changed.
        if (parentWidth > 0) {
            if (midWidth > 0) {
                // The test is whether a center flanked by two copies of the wider side would
                // overflow. Example with mid 500: 500 + 600 = 1100 ≥ 1040, so the center is
                // left-aligned instead. The placeholders get 150 and 300, the available width is
                // 1080 - 450 - 40 = 590, leftMargin is 170 and rightMargin is 320.
                if (midWidth + side * 2 >= parentWidth - mMidDefMargin * 2) {
                    // Passing 0 as the subject removes the CENTER_IN_PARENT rule, so
                    // ALIGN_PARENT_LEFT can take effect without the two rules conflicting.
                    midLp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    midLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    setPlaceholderWidth(mLeftPlaceholder, leftWidth);
                    setPlaceholderWidth(mRightPlaceholder, rightWidth);
                    if (mCenterContentView instanceof SmartisanSpinnerView) {
                        ((SmartisanSpinnerView) mCenterContentView)
                                .setPickerAvailWidth(parentWidth - leftWidth - rightWidth - mMidDefMargin * 2);
                    } else if (mCenterContentView instanceof SmartisanRadioGroup) {
                        ((SmartisanRadioGroup) mCenterContentView)
                                .setAvailWidth(parentWidth - leftWidth - rightWidth - mMidDefMargin * 2);
                    }
                    midLp.leftMargin = leftWidth + mMidDefMargin;
                    midLp.rightMargin = rightWidth + mMidDefMargin;
                } else {
                    // Both placeholders get the same width, so the space beside the center is
                    // symmetric and the center lands in the true middle of the bar.
                    setPlaceholderWidth(mLeftPlaceholder, side);
                    setPlaceholderWidth(mRightPlaceholder, side);
                    if (mCenterContentView instanceof SmartisanSpinnerView) {
                        ((SmartisanSpinnerView) mCenterContentView)
                                .setPickerAvailWidth(parentWidth - side * 2 - mMidDefMargin * 2);
                    } else if (mCenterContentView instanceof SmartisanRadioGroup) {
                        ((SmartisanRadioGroup) mCenterContentView)
                                .setAvailWidth(parentWidth - side * 2 - mMidDefMargin * 2);
                    }
                    midLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    midLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    midLp.leftMargin = midLp.rightMargin = mMidDefMargin;
                }
            } else {
                // An empty center still passes its pick width on, but without subtracting margins.
                // The placeholders and margins are left as they were.
                if (mCenterContentView instanceof SmartisanSpinnerView) {
                    ((SmartisanSpinnerView) mCenterContentView).setPickerAvailWidth(parentWidth - leftWidth - rightWidth);
                } else if (mCenterContentView instanceof SmartisanRadioGroup) {
                    ((SmartisanRadioGroup) mCenterContentView).setAvailWidth(parentWidth - leftWidth - rightWidth);
                }
                midLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                midLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
    }

    /**
     * Returns the container's own params object, not a copy, so adjustContainerParams changes the
     * mid container's rules and margins in place.
     */
    private android.widget.RelativeLayout.LayoutParams getMidContainerParams() {
        return (LayoutParams) mMidContainer.getLayoutParams();
    }

    /**
     * Applies the center view first, because setCenterSubContentText needs the new view to exist
     * to know where the subtitle goes.
     */
    private void initCenterTextStyle(int centerStyle, String[] centerArray, String titleText) {
        setCenterTextStyle(centerStyle, centerArray, titleText);
        setCenterSubContentText(mCenterSubContentText);
    }

    /**
     * Removing before posting merges a burst of setter calls into one adjustContainerParams run on
     * the handler's thread about a millisecond later.
     */
    private void schedule2AdjustTitle() {
        mHandler.removeMessages(MSG_LAYOUT_TITLE);
        mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_TITLE, 1);
    }

    /**
     * Radio tabs take the array when there is one, otherwise the single text. A spinner gets both
     * and chooses itself. Marquee and separator views take only the single text.
     */
    private void setCenterContent(int centerStyle, String[] centerArray, String titleText) {
        if (centerStyle == STYLE_CONTENT_RADIO_TAB) {
            if (centerArray != null) {
                ((SmartisanRadioGroup) mCenterContentView).setRadioList(centerArray);
            } else {
                ((SmartisanRadioGroup) mCenterContentView).setRadioList(titleText);
            }
        } else {
            if (mCenterContentView instanceof SmartisanSpinnerView) {
                ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(centerArray, titleText);
            } else if (centerStyle == STYLE_CONTENT_SEPARATOR) {
                ((SmartisanSeparatorView) mCenterContentView).setTitle(titleText);
            } else if (centerStyle == STYLE_CONTENT_MARQUEE) {
                ((SmartisanMarqueeView) mCenterContentView).setTitle(titleText);
            }
        }
    }

    /**
     * Called right after mCenterContentView is replaced. A spinner gets the stored scroll flag,
     * left icon and text, then its style number. Spinners and marquees get the default color of
     * each stored ColorStateList; other states of those lists are not used.
     */
    private void setCenterSpinnerStyle(int spinnerStyle) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            SmartisanSpinnerView spinnerView = (SmartisanSpinnerView) mCenterContentView;
            spinnerView.setIsNeedVerticalScroll(mIsRangeVerticalScroll);
            spinnerView.setCenterLeftIcon(mCenterLeftIconRef);
            spinnerView.setSpinnerPickText(mCenterContentArray, mCenterContentText);
            spinnerView.setSpinnerStyle(spinnerStyle);
            if (mTitleColor != null) {
                setTitleColor(mTitleColor.getDefaultColor());
            }
            if (mSubtitleColor != null) {
                setSubtitleColor(mSubtitleColor.getDefaultColor());
            }
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            if (mTitleColor != null) {
                setTitleColor(mTitleColor.getDefaultColor());
            }
            if (mSubtitleColor != null) {
                setSubtitleColor(mSubtitleColor.getDefaultColor());
            }
        }
    }

    /**
     * Casts to FrameLayout params, so each placeholder must sit inside a FrameLayout.
     * setLayoutParams is what makes the new width take effect.
     */
    private void setPlaceholderWidth(View place, int defWidth) {
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) place.getLayoutParams();
        lp.width = defWidth;
        place.setLayoutParams(lp);
    }

    /**
     * Builds one button per entry in the style array. The style decides how the same index in the
     * resource array is read: style 0 as text, 6 or 7 as a bitmap resource id, 9 as a background
     * drawable; other styles read nothing. A style reference of zero or below builds nothing and
     * leaves mRightButtonList unchanged.
     */
    private void setRightButtonStyle(int rightStyleArrayRef, int rightResArrayRef) {
        if (rightStyleArrayRef <= 0) {
            return;
        }
        mRightButtonList = new ArrayList<SmartisanButton>();
        TypedArray ar = getContext().getResources().obtainTypedArray(rightStyleArrayRef);
        TypedArray arRes = getContext().getResources().obtainTypedArray(rightResArrayRef);
        for (int i = 0; i < ar.length(); i++) {
            int styleColor = ar.getInt(i, STYLE_DEFAULT);
            SmartisanButton btn = new SmartisanButton(getContext());
            btn.setId(mRightBtnIds[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = 15;
            // Every button but the last gets a negative right margin that pulls neighbours
            // together. The last gets a positive one only if its style is STYLE_DEFAULT. Example
            // with spacing 8 and three buttons: -8, -8, then 8, or 0 for a non-default last style.
            if (i != ar.length() - 1) {
                params.rightMargin = 0 - mDefaultSpacingSize;
            }
            if (i == ar.length() - 1 && STYLE_DEFAULT == styleColor) {
                params.rightMargin = mDefaultSpacingSize;
            }
            // Added before the style is set, so the button is already attached when setButtonStyle
            // runs.
            mRightContainer.addView(btn, params);

            btn.setButtonStyle(styleColor);
            switch (styleColor) {
                case 0:
                    btn.setButtonText(arRes.getString(i));
                    break;
                case 6:
                case 7:
                    btn.setButtonSourceBitmap(arRes.getResourceId(i, -1));
                    break;
                case 9:
                    btn.setBackgroundResource(arRes.getResourceId(i, -1));
                    break;
                default:
                    break;
            }
            mRightButtonList.add(btn);
        }

        ar.recycle();
        arRes.recycle();

        // Listeners are attached after the list is complete. Each click reports the button's list
        // position, looked up with indexOf at click time.
        for (final SmartisanButton button : mRightButtonList) {
            if (button != null) {
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mRightViewClickListener != null) {
                            mRightViewClickListener.onRightViewClickListener(v, mRightButtonList.indexOf(button));
                        }
                    }
                });
            }
        }
    }

    /**
     * Styles 0, 2, 3 and 8 build one text button from btnText. Any other style needs an icon
     * reference above zero; without one the method returns with an empty list and no click
     * listeners.
     */
    private void setRightButtonStyle(int rightButtonStyle, String btnText, int iconListRef) {
        mRightButtonList = new ArrayList<SmartisanButton>();

        if (rightButtonStyle == 0
                || rightButtonStyle == 2
                || rightButtonStyle == 3
                || rightButtonStyle == 8) {

            SmartisanButton btn = new SmartisanButton(getContext());
            btn.setId(mRightBtnIds[0]);
            mRightContainer.addView(btn);

            btn.setButtonStyle(rightButtonStyle);
            btn.setButtonText(btnText);
            mRightButtonList.add(btn);
        } else {
            if (iconListRef <= 0) {
                return;
            }
            TypedArray arRes = null;
            int length;
            // obtainTypedArray throws NotFoundException when the reference is not an array, for
            // example a single drawable. That case is then handled like an empty array.
            try {
                arRes = getContext().getResources().obtainTypedArray(iconListRef);
                length = arRes.length();
            } catch (Resources.NotFoundException e) {
                length = 0;
            }
            // A reference that is not an array, or an empty array, means iconListRef is a single
            // drawable, so it is used directly for one button.
            if (length == 0) {
                // Reached for a single drawable or an empty array. Either way iconListRef is used
                // as one button's image, and the style decides whether it is set as a background
                // or a source bitmap.
                if (arRes != null) {
                    arRes.recycle();
                }
                SmartisanButton btn = new SmartisanButton(getContext());
                btn.setId(mRightBtnIds[0]);
                mRightContainer.addView(btn);
                switch (rightButtonStyle) {
                    case STYLE_DEFAULT:
                        btn.setBackgroundResource(iconListRef);
                        break;
                    case 6:
                        btn.setButtonStyle(6);
                        btn.setButtonSourceBitmap(iconListRef);
                        break;
                    case 7:
                        btn.setButtonStyle(7);
                        btn.setBackgroundResource(iconListRef);
                        break;
                    default:
                        break;
                }
                mRightButtonList.add(btn);
            } else {
                // The ids are copied out first because the TypedArray is recycled before the
                // buttons are built and can't be read afterwards.
                int[] resIds = new int[length];
                for (int i = 0; i < length; i++) {
                    resIds[i] = arRes.getResourceId(i, -1);
                }

                arRes.recycle();
                for (int i = 0; i < length; i++) {
                    SmartisanButton btn = new SmartisanButton(getContext());

                    btn.setId(mRightBtnIds[i]);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = 15;
                    // Same margin pattern as the two-array builder: negative spacing between
                    // buttons, positive trailing spacing only for STYLE_DEFAULT.
                    if (i != length - 1) {
                        params.rightMargin = 0 - mDefaultSpacingSize;
                    }
                    if (i == length - 1 && STYLE_DEFAULT == rightButtonStyle) {
                        params.rightMargin = mDefaultSpacingSize;
                    }
                    mRightContainer.addView(btn, params);
                    switch (rightButtonStyle) {
                        case STYLE_DEFAULT:
                            btn.setBackgroundResource(resIds[i]);
                            break;
                        case 6:
                            btn.setButtonStyle(6);
                            btn.setButtonSourceBitmap(resIds[i]);
                            break;
                        case 7:
                            btn.setButtonStyle(7);
                            btn.setBackgroundResource(resIds[i]);
                            break;
                        default:
                            break;
                    }
                    mRightButtonList.add(btn);
                }
            }
        }

        // Covers every branch that reached here. The index a click reports is the button's
        // position in mRightButtonList.
        for (final SmartisanButton button : mRightButtonList) {
            if (button != null) {
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mRightViewClickListener != null) {
                            mRightViewClickListener.onRightViewClickListener(v, mRightButtonList.indexOf(button));
                        }
                    }
                });
            }
        }
    }

    /**
     * A layout id of zero or below, including the -1 default, hides the secondary bar and picks
     * the full primary shadow.
     */
    private void setSecondaryLayoutStyle(int secondLayoutStyle) {
        if (secondLayoutStyle <= 0) {
            setWithOutSecondaryLayout();
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With a null root, the inflated view's own layout_ attributes are not applied; the
            // secondary container gives it default params when it is added.
            View secondBar = inflater.inflate(secondLayoutStyle, null);
            if (secondBar == null) {
                setWithOutSecondaryLayout();
            } else {
                setWithSecondaryLayout(secondBar);
            }
        }
    }

    /**
     * Without a secondary bar, the primary shadow uses the regular drawable.
     */
    private void setWithOutSecondaryLayout() {
        mSecondaryBarContainer.setVisibility(View.GONE);
        mSecondaryBarShadow.setVisibility(View.GONE);
        mPrimaryTitleShadow.setBackgroundResource(R.drawable.title_bar_shadow);
    }

    /**
     * Replaces any earlier secondary view, so the container holds at most one child. The primary
     * shadow is switched to the short drawable and the secondary shadow is shown below.
     */
    private void setWithSecondaryLayout(View secondBar) {
        if (mSecondaryBarContainer.getChildCount() > 0) {
            mSecondaryBarContainer.removeAllViews();
        }
        mSecondaryBarContainer.addView(secondBar);
        mSecondaryBarContainer.setVisibility(View.VISIBLE);
        mSecondaryBarShadow.setVisibility(View.VISIBLE);
        mSecondaryBarShadow.setBackgroundResource(R.drawable.secondary_bar_shadow);
        mPrimaryTitleShadow.setBackgroundResource(R.drawable.title_bar_shadow_short);
    }

    /**
     * Null is ignored; any other view replaces the current secondary bar and shows it.
     */
    public void addSecondaryBarView(View secondBar) {
        if (secondBar == null) {
            return;
        }
        setWithSecondaryLayout(secondBar);
    }

    public View getCenterContentView() {
        return mCenterContentView;
    }

    /**
     * Returns null unless the center is a spinner view, since only that type has a left icon.
     */
    public ImageView getCenterLeftIcon() {
        if (!(mCenterContentView instanceof SmartisanSpinnerView)) {
            return null;
        }
        return ((SmartisanSpinnerView) mCenterContentView).getTextLeftIcon();
    }

    public ImageButton getCenterRangeLeftIcon() {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            return ((SmartisanSpinnerView) mCenterContentView).getRangeLeftIcon();
        }
        return null;
    }

    public ImageButton getCenterRangeRightIcon() {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            return ((SmartisanSpinnerView) mCenterContentView).getRangeRightIcon();
        }
        return null;
    }

    public SmartisanButton getLeftButton() {
        return mLeftButton;
    }

    public SmartisanButton getRightButton() {
        return getRightButtonByIndex(0);
    }

    /**
     * Null when the list was never built, is empty, or the index is outside 0 to size-1.
     */
    public SmartisanButton getRightButtonByIndex(int index) {
        if (mRightButtonList != null && mRightButtonList.size() > 0 && (index >= 0 && index < mRightButtonList.size())) {
            return mRightButtonList.get(index);
        }
        return null;
    }

    public List<SmartisanButton> getRightButtonList() {
        return mRightButtonList;
    }

    public View getTitleLayoutView() {
        return mPrimaryTitleLayout;
    }

    /**
     * Runs after super.onMeasure so the children's measured widths are current. The layout params
     * it changes apply when the children are positioned.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        adjustContainerParams();
    }

    /**
     * Spinners, marquees and separators take both texts. A radio group takes neither, but an
     * adjustment is still scheduled.
     */
    public void setCenterContentAndSubContentText(String centerText, String subContentText) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(null, centerText);
            ((SmartisanSpinnerView) mCenterContentView).setSubContentText(subContentText);
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setTitle(centerText);
            ((SmartisanMarqueeView) mCenterContentView).setSubTitle(subContentText);
        } else if (mCenterContentView instanceof SmartisanSeparatorView) {
            ((SmartisanSeparatorView) mCenterContentView).setTitle(centerText);
            ((SmartisanSeparatorView) mCenterContentView).setSubTitle(subContentText);
        }

        schedule2AdjustTitle();
    }

    public void setCenterContentText(String centerText) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(null, centerText);
        } else if (mCenterContentView instanceof SmartisanRadioGroup) {
            ((SmartisanRadioGroup) mCenterContentView).setRadioList(centerText);
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setTitle(centerText);
        } else if (mCenterContentView instanceof SmartisanSeparatorView) {
            ((SmartisanSeparatorView) mCenterContentView).setTitle(centerText);
        }
        schedule2AdjustTitle();
    }

    /**
     * A null or empty list is ignored. Otherwise it is copied into an array and handled like the
     * array overload.
     */
    public void setCenterContentText(List<String> centerList) {
        if (centerList == null || centerList.size() == 0) {
            return;
        }
        String[] array = new String[centerList.size()];
        centerList.toArray(array);
        setCenterContentText(array);
    }

    /**
     * Only spinner and radio group views accept a list of choices; for other center types only an
     * adjustment is scheduled.
     */
    public void setCenterContentText(String[] centerText) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(centerText, null);
        } else if (mCenterContentView instanceof SmartisanRadioGroup) {
            ((SmartisanRadioGroup) mCenterContentView).setRadioList(centerText);
        }
        schedule2AdjustTitle();
    }

    public void setCenterDropClickListener(CenterDropClickListener listener) {
        mCenterDropClickListener = listener;
    }

    /**
     * Does nothing unless the center is a spinner. Unlike the text setters, it schedules no
     * re-layout.
     */
    public void setCenterLeftIcon(int iconRes) {
        if (!(mCenterContentView instanceof SmartisanSpinnerView)) {
            return;
        }
        ((SmartisanSpinnerView) mCenterContentView).setCenterLeftIcon(iconRes);
    }

    public void setCenterRangeClickListener(CenterRangeClickListener listener) {
        mCenterRangeClickListener = listener;
    }

    /**
     * The adjustment is scheduled only when a spinner is present, because only then can the center
     * width have changed.
     */
    public void setCenterRangeIconVisible(int visibility) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setRangeSpinnerIconVisible(visibility);
            schedule2AdjustTitle();
        }
    }

    public void setCenterRangeLeftIconVisible(int visibility) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setLeftRangeSpinnerIconVisible(visibility);
            schedule2AdjustTitle();
        }
    }

    public void setCenterRangeRightIconVisible(int visibility) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setRightRangeSpinnerIconVisible(visibility);
            schedule2AdjustTitle();
        }
    }

    public void setCenterRangeVerticalScroll(boolean isVerticalScroll) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setIsNeedVerticalScroll(isVerticalScroll);
        }
    }

    public void setCenterRangeWheelTextChangeListener(SmartisanSpinnerView.SpinnerRangeWheelTextChangeListener listener) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setRangeWheelTextChangeListener(listener);
        }
    }

    public void setCenterSubContentText(CharSequence subContentText) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSubContentText(subContentText);
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setSubTitle(subContentText);
        } else if (mCenterContentView instanceof SmartisanSeparatorView) {
            ((SmartisanSeparatorView) mCenterContentView).setSubTitle(subContentText);
        }
        schedule2AdjustTitle();
    }

    /**
     * A negative style returns before anything changes. Otherwise the old center view is removed,
     * a new one is built for the style, added to the mid container and given the text. A style
     * above 5 builds nothing and re-adds the old view.
     */
    public void setCenterTextStyle(int centerStyle, String[] centerArray, final String titleText) {
        if (centerStyle < 0) {
            return;
        }

        if (mMidContainer.getChildCount() > 0) {
            mMidContainer.removeView(mCenterContentView);
        }

        // mCenterContentView must be assigned before setCenterSpinnerStyle runs, because that
        // method configures whatever view the field holds.
        switch (centerStyle) {
            case STYLE_CONTENT_NORMAL:
                mCenterContentView = new SmartisanSpinnerView(getContext());
                setCenterSpinnerStyle(0);
                break;
            case STYLE_CONTENT_RADIO_TAB:
                mCenterContentView = new SmartisanRadioGroup(getContext());
                ((SmartisanRadioGroup) mCenterContentView).setSmartisanRadioGroupCallback(mRadioTabGroupCallback);
                break;
            case STYLE_CONTENT_SPINNER_DROP:
                mCenterContentView = new SmartisanSpinnerView(getContext());
                setCenterSpinnerStyle(1);
                ((SmartisanSpinnerView) mCenterContentView).setDropDownClickListener(new SmartisanSpinnerView.SpinnerDropDownClickListener() {

                    @Override
                    public void onDropDownClick() {
                        if (mCenterDropClickListener != null) {
                            mCenterDropClickListener.onCenterDropClickListener();
                        }
                    }
                });
                break;
            case STYLE_CONTENT_RANGE:
                mCenterContentView = new SmartisanSpinnerView(getContext());
                setCenterSpinnerStyle(2);
                ((SmartisanSpinnerView) mCenterContentView).setRangeClickListener(new SmartisanSpinnerView.SpinnerRangeClickListener() {

                    @Override
                    public void onRangeRightClick() {
                        if (mCenterRangeClickListener != null) {
                            mCenterRangeClickListener.onRangeRightClickListener();
                        }
                    }

                    @Override
                    public void onRangeLeftClick() {
                        if (mCenterRangeClickListener != null) {
                            mCenterRangeClickListener.onRangeLeftClickListener();
                        }
                    }
                });
                break;
            case STYLE_CONTENT_MARQUEE:
                mCenterContentView = new SmartisanMarqueeView(getContext());
                setCenterSpinnerStyle(4);
                break;
            case STYLE_CONTENT_SEPARATOR:
                // Separator views skip setCenterSpinnerStyle, so the stored title colors are not
                // applied to them.
                mCenterContentView = new SmartisanSeparatorView(getContext());
            default:
                break;
        }

        if (mMidContainer.getChildCount() > 0) {
            mMidContainer.removeView(mCenterContentView);
        }
        // Any click listener from setCenterViewClickListener was on the old view. After a style
        // change it has to be set again to reach the new one.
        mMidContainer.addView(mCenterContentView);

        // Runs after addView so the text goes to the view now in the container. For spinners this
        // sets the text a second time, after setCenterSpinnerStyle.
        setCenterContent(centerStyle, centerArray, titleText);
    }

    /**
     * The field is always stored, because the radio tab callback reads it. Other center types get
     * a click handler that always reports index 0. Passing null stores null and leaves a handler
     * on the view that does nothing.
     */
    public void setCenterViewClickListener(final CenterViewClickListener l) {
        mCenterViewClickListener = l;
        if (mCenterContentView != null && !(mCenterContentView instanceof SmartisanRadioGroup)) {
            mCenterContentView.setOnClickListener(null);
            mCenterContentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onCenterViewClickListener(v, 0);
                    }
                }
            });
        }
    }

    public void setLeftButtonEnable(boolean enable) {
        if (mLeftButton != null) {
            mLeftButton.setEnabled(enable);
            mLeftButton.setEnabledStyle(enable);
        }
    }

    /**
     * A negative style leaves the bar without a left button, so getLeftButton returns null. The
     * button is created once and reused by later calls. Each call replaces its click handler,
     * which reads mLeftViewClickListener at click time.
     */
    public void setLeftButtonStyle(int leftButtonStyle, String leftButtonText) {
        if (leftButtonStyle < 0) {
            return;
        }

        if (mLeftButton == null) {
            mLeftButton = new SmartisanButton(getContext());
            mLeftButton.setId(R.id.smartisan_id_combo_titlebar_left_btn);
            mLeftContainer.addView(mLeftButton);
        }

        mLeftButton.setButtonStyle(leftButtonStyle);
        mLeftButton.setButtonText(leftButtonText);

        mLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLeftViewClickListener != null) {
                    mLeftViewClickListener.onLeftViewClickListener(v);
                }
            }
        });
    }

    public void setLeftButtonText(String btnText) {
        if (mLeftButton != null) {
            mLeftButton.setText(btnText);
        }
    }

    public void setLeftViewClickListener(LeftBtnClickListener l) {
        mLeftViewClickListener = l;
    }

    /**
     * Sets both the enabled state and the matching enabled look on every right button; with no
     * buttons nothing happens.
     */
    public void setRightButtonEnable(boolean enable) {
        if (mRightButtonList != null && mRightButtonList.size() > 0) {
            for (SmartisanButton btn : mRightButtonList) {
                btn.setEnabled(enable);
                btn.setEnabledStyle(enable);
            }
        }
    }

    public void setRightButtonEnable(int btnIndex, boolean enable) {
        if (mRightButtonList != null && mRightButtonList.size() > 0 && (btnIndex >= 0 && btnIndex < mRightButtonList.size())) {
            SmartisanButton btn = mRightButtonList.get(btnIndex);
            btn.setEnabled(enable);
            btn.setEnabledStyle(enable);
        }
    }

    /**
     * Texts are matched to buttons by position. Only min(button count, text count) are set: with 2
     * buttons and 3 texts the third is ignored, and with 3 buttons and 1 text only the first
     * changes.
     */
    public void setRightButtonText(String... btnText) {
        if (mRightButtonList != null && mRightButtonList.size() > 0) {
            if (btnText == null || btnText.length < 0) {
                return;
            }
            int tagIndex = Math.min(mRightButtonList.size(), btnText.length);
            for (int i = 0; i < tagIndex; i++) {
                mRightButtonList.get(i).setText(btnText[i]);
            }
        }
    }

    /**
     * buttonIndex is the button's position in mRightButtonList, which matches its position in the
     * right container.
     */
    public interface RightBtnClickListener {
        public void onRightViewClickListener(View v, int buttonIndex);
    }

    public interface LeftBtnClickListener {
        public void onLeftViewClickListener(View v);
    }

    /**
     * selectedIndex is the tab index for radio groups and always 0 for the other center types.
     */
    public interface CenterViewClickListener {
        public void onCenterViewClickListener(View v, int selectedIndex);
    }

    public interface CenterDropClickListener {
        public void onCenterDropClickListener();
    }

    public interface CenterRangeClickListener {
        public void onRangeLeftClickListener();

        public void onRangeRightClickListener();
    }

    public void setRightViewClickListener(RightBtnClickListener l) {
        mRightViewClickListener = l;
    }

    public void setSecondaryBarShadowVisibility(boolean isVisibility) {
        mSecondaryBarShadow.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Only spinners and marquees take a subtitle color; separator and radio views are left
     * unchanged.
     */
    public void setSubtitleColor(int color) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSubtitleColor(color);
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setSubTitleColor(color);
        }
    }

    public void setTitleColor(int color) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setTitleColor(color);
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setTitleColor(color);
        }
    }

    public enum TitleShadowType {
        NORMAL, SHORT
    }

    /**
     * NORMAL and SHORT pick the same two drawables that the without-secondary and with-secondary
     * layouts set.
     */
    public void setTitleShadowType(TitleShadowType type) {
        switch (type) {
            case NORMAL:
                mPrimaryTitleShadow.setBackgroundResource(R.drawable.title_bar_shadow);
                break;
            case SHORT:
                mPrimaryTitleShadow.setBackgroundResource(R.drawable.title_bar_shadow_short);
                break;
        }
    }

    public void setTitleShadowVisibility(boolean isVisibility) {
        mPrimaryTitleShadow.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The fields are updated before rebuilding because setCenterSpinnerStyle reads
     * mCenterContentArray and mCenterContentText, not the arguments. Clearing the mid container
     * removes every child, not just the current center view.
     */
    public void updateCenterTextStyle(int centerStyle, String[] centerArray, String titleText) {
        mCenterContentStyle = centerStyle;
        mCenterContentArray = centerArray;
        mCenterContentText = titleText;
        mMidContainer.removeAllViews();
        setCenterTextStyle(mCenterContentStyle, mCenterContentArray, mCenterContentText);
    }

    /**
     * Takes the primary shadow out of its current parent and, if this bar's parent is a
     * RelativeLayout, adds it there under the bar. If the parent is any other type, the shadow
     * stays detached.
     */
    public void updatePrimaryShadowParent() {
        ViewParent parent = mPrimaryTitleShadow.getParent();
        // A null parent means the shadow was already detached, so a second call does nothing.
        if (parent == null) {
            return;
        }
        ((ViewGroup) parent).removeView(mPrimaryTitleShadow);
        ViewParent targetParent = getParent();
        if (targetParent instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) targetParent;
            LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, getId());
            if (getId() != View.NO_ID) {
                lp.addRule(RelativeLayout.BELOW, getId());
            } else {
                // With no id there is nothing to place the shadow BELOW, so the bar's current
                // bottom edge is used as a top margin instead.
                lp.topMargin = getBottom();
            }
            layout.addView(mPrimaryTitleShadow, lp);
        }
    }
}

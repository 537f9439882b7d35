/*
 * A composite title bar that inflates a fixed layout with left, middle and right containers, a
 * primary shadow and an optional secondary bar, then fills them from XML attributes at
 * construction. The constructor reads every attribute into fields first and then calls the
 * set*Style builders, which create the left button, the center view (spinner, radio group or
 * marquee) and the right buttons, wiring their clicks to listener fields that callers may set at
 * any later time. Layout is finished in adjustContainerParams, which runs after each measure pass
 * and, after a one-message delay, whenever public setters change center content. It sizes the
 * placeholders and the middle container's margins from the measured widths. Most public setters
 * act only when the center view is of the matching type and do nothing otherwise.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.List;

public class SmartisanComboTitleBar extends RelativeLayout {
    /**
     * Besides marking an unset style, -1 is also the default passed for resource ids. A negative
     * value therefore means the attribute was absent or was not a reference.
     */
    private static final int STYLE_DEFAULT = -1;
    private static final int STYLE_CONTENT_NORMAL = 0x0000;
    private static final int STYLE_CONTENT_RADIO_TAB= 0x0001;
    private static final int STYLE_CONTENT_SPINNER_DROP= 0x0002;
    private static final int STYLE_CONTENT_RANGE = 0x0003;
    private static final int STYLE_CONTENT_MARQUEE = 0x0004;

    private FrameLayout mLeftContainer;
    private RelativeLayout mMidContainer;
    private LinearLayout mRightContainer;
    private SmartisanButton mLeftButton;
    private List<SmartisanButton> mRightButtonList;
    private View mCenterContentView;
    private View mLeftPlaceholder;
    private View mRightPlaceholder;
    private int mMidDefMargin;
    private RelativeLayout mPrimaryTitleLayout;
    private ImageView mPrimaryTitleShadow;
    private FrameLayout mSecondaryBarContainer;
    private ImageView mSecondaryBarShadow;

    private int mDefaultSpacingSize;
    private LeftBtnClickListener mLeftViewClickListener;
    private RightBtnClickListener mRightViewClickListener;
    private CenterViewClickListener mCenterViewClickListener;
    private CenterDropClickListener mCenterDropClickListener;
    private CenterRangeClickListener mCenterRangeClickListener;

    /**
     * View ids handed out by position to the right buttons. Button i gets entry i, so a bar can
     * build at most ten distinct right buttons.
     */
    private static final int[] mRightBtnIds = {
        R.id.smartisan_id_combo_titlebar_right_btn1,
        R.id.smartisan_id_combo_titlebar_right_btn2,
        R.id.smartisan_id_combo_titlebar_right_btn3,
        R.id.smartisan_id_combo_titlebar_right_btn4,
        R.id.smartisan_id_combo_titlebar_right_btn5,
        R.id.smartisan_id_combo_titlebar_right_btn6,
        R.id.smartisan_id_combo_titlebar_right_btn7,
        R.id.smartisan_id_combo_titlebar_right_btn8,
        R.id.smartisan_id_combo_titlebar_right_btn9,
        R.id.smartisan_id_combo_titlebar_right_btn10};

    private int mLeftButtonStyle;
    private int mCenterContentStyle;
    private int mRightButtonStyle;
    /**
     * Resource id of the center text, or -1 when the attribute holds a literal string rather than
     * a reference.
     */
    private int mCenterContentRef;
    private int mCenterLeftIconRef;
    /**
     * Resource id of either a typed array of icons or a single drawable; setRightButtonStyle
     * decides which by trying to open it as an array.
     */
    private int mRightButtonIconRefList;
    private int mSecondaryLayoutRef;

    private String mLeftButtonText;
    private String mRightButtonText;
    private String mCenterContentText;
    private String mCenterSubContentText;
    private String[] mCenterContentArray;
    private ColorStateList mTitleColor;
    private ColorStateList mSubtitleColor;

    private boolean mIsRangeVerticalScroll;

    private static final int MSG_LAYOUT_TITLE = 1;
    /**
     * Every message triggers adjustContainerParams, whatever its what value; schedule2AdjustTitle
     * posts only MSG_LAYOUT_TITLE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adjustContainerParams();
        }
    };

    /**
     * Radio tabs report through this callback instead of a view click listener. It reads
     * mCenterViewClickListener at click time, so a listener set after construction still receives
     * the tapped tab position.
     */
    private SmartisanRadioGroup.SmartisanRadioTabGroupCallback mRadioTabGroupCallback = new SmartisanRadioGroup.SmartisanRadioTabGroupCallback() {

        @Override
        public void onRadioTabClick(int position) {
            if(null != mCenterViewClickListener) {
                mCenterViewClickListener.onCenterViewClickListener(mCenterContentView, position);
            }
        }

    };

    public enum TitleShadowType{
        NORMAL,
        SHORT
    }

    public SmartisanComboTitleBar(Context context) {
        this(context, null);
    }

    public SmartisanComboTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartisanComboTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true makes this view the parent, so the findViewById lookups
        // below resolve inside the bar.
        LayoutInflater.from(context).inflate(R.layout.combo_title_layout, this, true);
        mPrimaryTitleLayout = (RelativeLayout) findViewById(R.id.primary_title);
        mLeftContainer = (FrameLayout) findViewById(mitara.R.id.left_container);
        mMidContainer = (RelativeLayout) findViewById(mitara.R.id.mid_container);
        mRightContainer = (LinearLayout) findViewById(mitara.R.id.right_container);
        mLeftPlaceholder = findViewById(R.id.left_placeholder);
        mRightPlaceholder = findViewById(R.id.right_placeholder);
        mPrimaryTitleShadow = (ImageView) findViewById(R.id.primary_title_shadow);
        mSecondaryBarShadow = (ImageView) findViewById(R.id.secondary_bar_shadow);
        mSecondaryBarContainer = (FrameLayout) findViewById(R.id.secondary_bar_container);
        Resources resources = getResources();
        mMidDefMargin = resources.getDimensionPixelOffset(R.dimen.mid_container_margin);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartisanComboTitleBar);
        // Attributes are read by styleable index, 0 to 12, so these indices must match the order
        // in the SmartisanComboTitleBar styleable.
        mLeftButtonStyle = typedArray.getInt(0, STYLE_DEFAULT);
        mLeftButtonText  = typedArray.getString(1);

        mCenterContentStyle = typedArray.getInt(2, STYLE_DEFAULT);
        mCenterLeftIconRef = typedArray.getResourceId(3, STYLE_DEFAULT);
        mCenterContentRef = typedArray.getResourceId(4, STYLE_DEFAULT);
        mSecondaryLayoutRef = typedArray.getResourceId(9, STYLE_DEFAULT);
        // getResourceId returned the -1 default, so the attribute is not a reference and is read
        // as plain text.
        if(mCenterContentRef < 0 ){
            mCenterContentText = typedArray.getString(4);
        } else {
            // the contents reference is either a single string or a string array
            try {
                mCenterContentText = getContext().getResources().getString(mCenterContentRef);
            } catch (Resources.NotFoundException e) {
                mCenterContentArray = getContext().getResources().getStringArray(mCenterContentRef);
            }
        }

        // Sub text, vertical-scroll flag, left icon and title colors are all read before
        // setCenterTextStyle runs, because the center builder consumes them from the fields.
        mCenterSubContentText = typedArray.getString(10);
        mIsRangeVerticalScroll = typedArray.getBoolean(5, false);

        mRightButtonStyle = typedArray.getInt(6, STYLE_DEFAULT);
        mRightButtonText  = typedArray.getString(7);
        mRightButtonIconRefList = typedArray.getResourceId(8, STYLE_DEFAULT);

        mTitleColor = typedArray.getColorStateList(11);
        mSubtitleColor = typedArray.getColorStateList(12);
        // All needed values are already copied into fields, so the array can be recycled before
        // the builders run.
        typedArray.recycle();

        // Must be set before setRightButtonStyle, which uses it for the margins between icon
        // buttons.
        mDefaultSpacingSize = context.getResources().getDimensionPixelSize(R.dimen.smartisan_small_blank_spacing_width);

        setCenterTextStyle(mCenterContentStyle, mCenterContentArray, mCenterContentText);
        setLeftButtonStyle(mLeftButtonStyle, mLeftButtonText);
        setRightButtonStyle(mRightButtonStyle, mRightButtonText, mRightButtonIconRefList);
        setSecondaryLayoutStyle(mSecondaryLayoutRef);
    }

    /**
     * Receives the left button itself as the view.
     */
    public interface LeftBtnClickListener{
        void onLeftViewClickListener(View view);
    }

    /**
     * index is the clicked button's position in mRightButtonList, looked up when the click
     * happens.
     */
    public interface RightBtnClickListener{
        void onRightViewClickListener(View view, int index);
    }

    /**
     * index is the tab position for a radio group and always 0 for any other center view.
     */
    public interface CenterViewClickListener{
        void onCenterViewClickListener(View view, int index);
    }

    public interface CenterDropClickListener{
        void onCenterDropClickListener();
    }

    public interface CenterRangeClickListener{
        void onRangeLeftClickListener();
        void onRangeRightClickListener();
    }

    /**
     * Decides how the middle container sits between the side containers, using widths from the
     * latest measure pass, and tells a spinner or radio group how much width it may use. It edits
     * the middle container's existing LayoutParams object in place. The placeholders are widened
     * to match the button areas.
     */
    private void adjustContainerParams() {
        int leftWidth = mLeftContainer.getMeasuredWidth();
        int midWidth = mMidContainer.getMeasuredWidth();
        int rightWidth = mRightContainer.getMeasuredWidth();
        int totalWidth = getMeasuredWidth();
        // The wider side sets the reserve for both sides when the title is centered, so a centered
        // title never runs under either button area.
        int btnMaxWidth = Math.max(leftWidth, rightWidth);

        RelativeLayout.LayoutParams params = getMidContainerParams();
        // Before the first measure everything is zero, so nothing is changed.
        if (totalWidth > 0) {
            // With an empty middle container, the whole gap between the buttons is offered to the
            // center view and it is centered. The method returns before any placeholder or margin
            // is touched.
            if (midWidth <= 0) {
                if (mCenterContentView instanceof SmartisanSpinnerView){
                    ((SmartisanSpinnerView) mCenterContentView).setPickerAvailWidth(
                            totalWidth - leftWidth - rightWidth);
                } else if (mCenterContentView instanceof SmartisanRadioGroup){
                    ((SmartisanRadioGroup) mCenterContentView).setAvailWidth(
                            totalWidth - leftWidth - rightWidth);
                }
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                return;
            }

            // Example: total 1080, left 150, right 250, margin 20, so btnMaxWidth is 250. A 600
            // wide middle gives 600 + 500 = 1100, which is at least 1040, so this branch runs. The
            // available width is 1080 - 150 - 250 - 40 = 640, and the margins become 170 and 270.
            if (midWidth + 2 * btnMaxWidth >= totalWidth - 2 * mMidDefMargin) {
                // Too wide to center symmetrically: the title is left-aligned after the left
                // buttons and may use all space not taken by the actual button widths.
                if (mCenterContentView instanceof SmartisanSpinnerView){
                    ((SmartisanSpinnerView) mCenterContentView).setPickerAvailWidth(
                            totalWidth - leftWidth - rightWidth - 2 * mMidDefMargin);
                } else if (mCenterContentView instanceof SmartisanRadioGroup){
                    ((SmartisanRadioGroup) mCenterContentView).setAvailWidth(
                            totalWidth - leftWidth - rightWidth - 2 * mMidDefMargin);
                }
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setPlaceholderWidth(mLeftPlaceholder, leftWidth);
                setPlaceholderWidth(mRightPlaceholder, rightWidth);
                params.leftMargin = mMidDefMargin + leftWidth;
                params.rightMargin = mMidDefMargin + rightWidth;
            } else {
                // Fits when centered. Example: with the numbers above and a 400 wide middle, 900 <
                // 1040. The available width is 1080 - 500 - 40 = 540, both placeholders become
                // 250, and both margins are 20.
                if (mCenterContentView instanceof SmartisanSpinnerView){
                    ((SmartisanSpinnerView) mCenterContentView).setPickerAvailWidth(
                            totalWidth - 2 * btnMaxWidth - 2 * mMidDefMargin);
                } else if (mCenterContentView instanceof SmartisanRadioGroup){
                    ((SmartisanRadioGroup) mCenterContentView).setAvailWidth(
                            totalWidth - 2 * btnMaxWidth - 2 * mMidDefMargin);
                }
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setPlaceholderWidth(mLeftPlaceholder, btnMaxWidth);
                setPlaceholderWidth(mRightPlaceholder, btnMaxWidth);
                params.leftMargin = params.rightMargin = mMidDefMargin;
            }
        }
    }

    private RelativeLayout.LayoutParams getMidContainerParams() {
        return (RelativeLayout.LayoutParams) mMidContainer.getLayoutParams();
    }

    /**
     * Removing any pending message first collapses a burst of setter calls into one adjustment.
     * The 1 ms delay lets the current changes be applied before the widths are read.
     */
    private void schedule2AdjustTitle() {
        mHandler.removeMessages(MSG_LAYOUT_TITLE);
        mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_TITLE, 1);
    }

    /**
     * A radio group takes the array when one exists and otherwise the single text. A spinner
     * receives both and chooses itself, and other center views get nothing here.
     */
    private void setCenterContent(int style, String[] texts, String text) {
        if (style == STYLE_CONTENT_RADIO_TAB){
            if(texts != null){
                ((SmartisanRadioGroup) mCenterContentView).setRadioList(texts);
            }else {
                ((SmartisanRadioGroup) mCenterContentView).setRadioList(text);
            }

        } else {
            if (mCenterContentView instanceof SmartisanSpinnerView) {
                ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(texts, text);
            }
        }
    }

    /**
     * Pushes constructor-read settings into the freshly created center view. For a marquee view
     * only the colors apply. Colors use getDefaultColor, so the per-state colors in the
     * ColorStateList are not applied.
     */
    private void setCenterSpinnerStyle(int style){
        if (mCenterContentView instanceof SmartisanSpinnerView){
            ((SmartisanSpinnerView) mCenterContentView).setIsNeedVerticalScroll(mIsRangeVerticalScroll);
            ((SmartisanSpinnerView) mCenterContentView).setCenterLeftIcon(mCenterLeftIconRef);
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(mCenterContentArray, mCenterContentText);
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerStyle(style);
            if(mTitleColor != null){
                setTitleColor(mTitleColor.getDefaultColor());
            }
            if(mSubtitleColor != null){
                setSubtitleColor(mSubtitleColor.getDefaultColor());
            }
        } else if (mCenterContentView instanceof SmartisanMarqueeView){
            if(mTitleColor != null){
                setTitleColor(mTitleColor.getDefaultColor());
            }
            if(mSubtitleColor != null){
                setSubtitleColor(mSubtitleColor.getDefaultColor());
            }
        }
    }

    /**
     * A negative style means no center attribute was given, so no center view exists and every
     * center setter later becomes a no-op. Each case creates its view, configures it and hooks
     * clicks. The view is then added to the middle container and receives the text and sub text.
     */
    private void setCenterTextStyle(int style, String[] texts, String text) {
        if(style < 0) {
            return;
        }

        switch (style) {
        case STYLE_CONTENT_NORMAL:
            mCenterContentView = new SmartisanSpinnerView(getContext());
            setCenterSpinnerStyle(0);
            break;

        // Range style uses spinner style 2; its left and right taps are forwarded to whichever
        // mCenterRangeClickListener is set at click time.
        case STYLE_CONTENT_RANGE:
            mCenterContentView = new SmartisanSpinnerView(getContext());
            setCenterSpinnerStyle(2);
            ((SmartisanSpinnerView) mCenterContentView).setRangeClickListener(new SmartisanSpinnerView.SpinnerRangeClickListener() {

                @Override
                public void onRangeLeftClick() {
                    if(null != mCenterRangeClickListener){
                        mCenterRangeClickListener.onRangeLeftClickListener();
                    }
                }

                @Override
                public void onRangeRightClick() {
                    if(null != mCenterRangeClickListener){
                        mCenterRangeClickListener.onRangeRightClickListener();
                    }
                }
            });
            break;

        // The radio group gets no setCenterSpinnerStyle call, so title colors and the left icon
        // from XML are not applied to it.
        case STYLE_CONTENT_RADIO_TAB:
            mCenterContentView = new SmartisanRadioGroup(getContext());
            ((SmartisanRadioGroup) mCenterContentView).setSmartisanRadioGroupCallback(mRadioTabGroupCallback);
            break;

        // Drop style uses spinner style 1; taps on the drop-down go to mCenterDropClickListener if
        // one is set at that moment.
        case STYLE_CONTENT_SPINNER_DROP:
            mCenterContentView = new SmartisanSpinnerView(getContext());
            setCenterSpinnerStyle(1);
            ((SmartisanSpinnerView) mCenterContentView).setDropDownClickListener(new SmartisanSpinnerView.SpinnerDropDownClickListener() {

                @Override
                public void onDropDownClick() {
                    if(null != mCenterDropClickListener){
                        mCenterDropClickListener.onCenterDropClickListener();
                    }
                }
            });
            break;

        case STYLE_CONTENT_MARQUEE:
            mCenterContentView = new SmartisanMarqueeView(getContext());
            setCenterSpinnerStyle(4);
            break;
        }

        mMidContainer.addView(mCenterContentView);
        setCenterContent(style, texts, text);
        // This also schedules a title adjustment, so the first layout after construction is
        // revisited once the handler runs.
        setCenterSubContentText(mCenterSubContentText);
    }

    /**
     * A negative style means no left button is created, leaving mLeftButton null; the left setters
     * below check for that.
     */
    private void setLeftButtonStyle(int style, String text){
        if(style < 0) {
            return;
        }
        mLeftButton = new SmartisanButton(getContext());
        mLeftButton.setId(R.id.smartisan_id_combo_titlebar_left_btn);
        mLeftContainer.addView(mLeftButton);

        mLeftButton.setButtonStyle(style);
        mLeftButton.setButtonText(text);
        mLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != mLeftViewClickListener) {
                    mLeftViewClickListener.onLeftViewClickListener(v);
                }
            }
        });
    }

    /**
     * Assumes the placeholders' parents are FrameLayouts; the cast fails otherwise.
     */
    private void setPlaceholderWidth(View view, int width) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Rebuilds mRightButtonList from scratch. Style 0 gives one text button. Otherwise a positive
     * icon reference gives one button per array entry, or a single button if it is not an array.
     * Anything else leaves the list empty and attaches no listeners.
     */
    private void setRightButtonStyle(int style, String text, int refIconList){
        int length;
        SmartisanButton button;
        mRightButtonList = new ArrayList<SmartisanButton>();
        if (style ==STYLE_CONTENT_NORMAL){
            button = new SmartisanButton(getContext());
            button.setId(mRightBtnIds[0]);
            mRightContainer.addView(button);
            button.setButtonStyle(style);
            button.setButtonText(text);
            mRightButtonList.add(button);

        } else if (refIconList > 0){
            // obtainTypedArray throws NotFoundException when the reference is not an array. The
            // array stays null and length becomes 0.
            TypedArray typedArrayIcons = null;
            try {
                typedArrayIcons = getContext().getResources().obtainTypedArray(refIconList);
                length = typedArrayIcons.length();
            } catch (Resources.NotFoundException e) {
                length = 0;
            }
            // A reference that is not an array, or an empty array, is taken as a single drawable,
            // so it becomes one icon button.
            if (length == 0) {
                if (typedArrayIcons != null) {
                    typedArrayIcons.recycle();
                }
                button = new SmartisanButton(getContext());
                button.setId(mRightBtnIds[0]);
                mRightContainer.addView(button);

                // Only styles -1, 6 and 7 assign the icon; any other style leaves the button with
                // no image.
                switch (style) {
                case STYLE_DEFAULT:
                    button.setBackgroundResource(refIconList);
                    break;

                case 6:
                    button.setButtonStyle(style);
                    button.setButtonSourceBitmap(refIconList);
                    break;

                case 7:
                    button.setButtonStyle(style);
                    button.setBackgroundResource(refIconList);
                    break;
                }
                mRightButtonList.add(button);
            } else {
                // Resource ids are copied out first so the typed array can be recycled before any
                // button is built.
                int[] mBtnIcons = new int[length];
                for (int i = 0; i < length; i++) {
                    mBtnIcons[i] = typedArrayIcons.getResourceId(i, STYLE_DEFAULT);
                }
                typedArrayIcons.recycle();

                LinearLayout.LayoutParams lp;
                for (int i = 0; i < length; i++) {
                    button = new SmartisanButton(getContext());
                    button.setId(mRightBtnIds[i]);
                    lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = 15;
                    // Every button except the last gets a negative right margin, pulling
                    // neighbours together by mDefaultSpacingSize. Example: with three icons and
                    // spacing 8, buttons 0 and 1 get -8, and button 2 gets +8 only in the default
                    // style, otherwise 0.
                    if (i != length - 1) {
                        lp.rightMargin = 0 - mDefaultSpacingSize;
                    }
                    if((i == length - 1) && (style == STYLE_DEFAULT)){
                        lp.rightMargin = mDefaultSpacingSize;
                    }
                    mRightContainer.addView(button, lp);

                    switch (style) {
                    case STYLE_DEFAULT:
                        button.setBackgroundResource(mBtnIcons[i]);
                        break;

                    case 6:
                        button.setButtonStyle(style);
                        button.setButtonSourceBitmap(mBtnIcons[i]);
                        break;

                    case 7:
                        button.setButtonStyle(style);
                        button.setBackgroundResource(mBtnIcons[i]);
                        break;
                    }
                    mRightButtonList.add(button);
                }
            }
        } else {
            return;
        }

        // indexOf runs at click time against the current list, so the reported index is the
        // button's position in mRightButtonList.
        for (final SmartisanButton button2 : mRightButtonList) {
            if (button2 != null){
                button2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != mRightViewClickListener){
                            mRightViewClickListener.onRightViewClickListener(v, mRightButtonList.indexOf(button2));
                        }
                    }
                });
            }
        }
    }

    /**
     * A ref of -1 (attribute absent) hides the secondary bar and its shadow and uses the normal
     * primary shadow.
     */
    private void setSecondaryLayoutStyle(int layoutRef) {
        if (layoutRef <= 0) {
            setWithOutSecondaryLayout();
        } else {
            // Inflated without a parent; the secondary container adds it with that container's own
            // default layout params.
            View secondaryView = LayoutInflater.from(getContext()).inflate(layoutRef, null);
            if (secondaryView == null) {
                setWithOutSecondaryLayout();
            } else {
                setWithSecondaryLayout(secondaryView);
            }
        }
    }

    private void setWithOutSecondaryLayout() {
        mSecondaryBarContainer.setVisibility(View.GONE);
        mSecondaryBarShadow.setVisibility(View.GONE);
        mPrimaryTitleShadow.setBackgroundResource(mitara.R.drawable.title_bar_shadow);
    }

    /**
     * The container holds at most one secondary view, since any previous child is removed before
     * the new one is added. With a secondary bar shown, the primary shadow switches to its short
     * drawable.
     */
    private void setWithSecondaryLayout(View layoutView) {
        if (mSecondaryBarContainer.getChildCount() > 0) {
            mSecondaryBarContainer.removeAllViews();
        }
        mSecondaryBarContainer.addView(layoutView);

        mSecondaryBarContainer.setVisibility(View.VISIBLE);
        mSecondaryBarShadow.setVisibility(View.VISIBLE);
        mSecondaryBarShadow.setBackgroundResource(mitara.R.drawable.secondary_bar_shadow);
        mPrimaryTitleShadow.setBackgroundResource(mitara.R.drawable.title_bar_shadow_short);
    }

    /******************* public api *****************/

    public void addSecondaryBarView(View view) {
        // Null is ignored, so an existing secondary bar stays as it is.
        if (view == null) {
            return;
        }
        setWithSecondaryLayout(view);
    }

    public View getCenterContentView() {
        return mCenterContentView;
    }

    /**
     * Returns null when there is no center view or it is not a spinner; the same holds for the two
     * range icon getters below.
     */
    public ImageView getCenterLeftIcon() {
        if (!(mCenterContentView instanceof SmartisanSpinnerView)) {
            return null;
        }
        return ((SmartisanSpinnerView) mCenterContentView).getTextLeftIcon();
    }

    public ImageButton getCenterRangeLeftIcon(){
        if (mCenterContentView instanceof SmartisanSpinnerView){
            return ((SmartisanSpinnerView) mCenterContentView).getRangeLeftIcon();
        }
        return null;
    }

    public ImageButton getCenterRangeRightIcon(){
        if (mCenterContentView instanceof SmartisanSpinnerView){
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
     * Returns null for an out-of-range index or an empty list, for example when no right style or
     * icon was configured.
     */
    public SmartisanButton getRightButtonByIndex(int index){
        if(null == mRightButtonList || mRightButtonList.size() <=0 ||
                index < 0|| index >= mRightButtonList.size()){
            return null;
        }
        return mRightButtonList.get(index);
    }

    /**
     * Returns the live list, so changes a caller makes to it affect the index reported to click
     * listeners.
     */
    public List<SmartisanButton> getRightButtonList() {
        return mRightButtonList;
    }

    public View getTitleLayoutView() {
        return mPrimaryTitleLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured widths exist only after super.onMeasure, which adjustContainerParams reads.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        adjustContainerParams();
    }

    /**
     * Unlike the array overloads, this one also updates a marquee view's title. Every call ends by
     * scheduling a layout adjustment, since the center width may change.
     */
    public void setCenterContentText(String value) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(null, value);
        } else if(mCenterContentView instanceof SmartisanRadioGroup) {
            ((SmartisanRadioGroup) mCenterContentView).setRadioList(value);
        } else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setTitle(value);
        }
        schedule2AdjustTitle();
    }

    /**
     * A null or empty list is ignored, so the current center text stays.
     */
    public void setCenterContentText(List<String> contents) {
        if (contents == null) {
            return;
        }
        if(contents.size() == 0) {
            return;
        }
        String[] texts = new String[contents.size()];
        texts = contents.toArray(texts);
        setCenterContentText(texts);
    }

    /**
     * A marquee view is not updated by this overload, though an adjustment is still scheduled.
     */
    public void setCenterContentText(String[] contents) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setSpinnerPickText(contents, null);
        } else if(mCenterContentView instanceof SmartisanRadioGroup) {
            ((SmartisanRadioGroup) mCenterContentView).setRadioList(contents);
        }
        schedule2AdjustTitle();
    }

    public void setCenterDropClickListener(CenterDropClickListener listener) {
        mCenterDropClickListener = listener;
    }

    /**
     * Does nothing unless the center view is a spinner.
     */
    public void setCenterLeftIcon(int ref) {
        if (!(mCenterContentView instanceof SmartisanSpinnerView)) {
            return;
        }
        ((SmartisanSpinnerView) mCenterContentView).setCenterLeftIcon(ref);
    }

    public void setCenterRangeClickListener(CenterRangeClickListener listener){
        mCenterRangeClickListener = listener;
    }

    /**
     * The adjustment is scheduled only when the spinner actually received the change; the left and
     * right variants below behave the same way.
     */
    public void setCenterRangeIconVisible(int visibility) {
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setRangeSpinnerIconVisible(visibility);
            schedule2AdjustTitle();
        }
    }

    public void setCenterRangeLeftIconVisible(int visibility){
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setLeftRangeSpinnerIconVisible(visibility);
            schedule2AdjustTitle();
        }
    }

    public void setCenterRangeRightIconVisible(int visibility){
        if (mCenterContentView instanceof SmartisanSpinnerView) {
            ((SmartisanSpinnerView) mCenterContentView).setRightRangeSpinnerIconVisible(visibility);
            schedule2AdjustTitle();
        }
    }

    public void setCenterRangeVerticalScroll(boolean isNeed){
        if (mCenterContentView instanceof SmartisanSpinnerView){
            ((SmartisanSpinnerView) mCenterContentView).setIsNeedVerticalScroll(isNeed);
        }
    }

    public void setCenterRangeWheelTextChangeListener(SmartisanSpinnerView.SpinnerRangeWheelTextChangeListener listener){
        if (mCenterContentView instanceof SmartisanSpinnerView){
            ((SmartisanSpinnerView) mCenterContentView).setRangeWheelTextChangeListener(listener);
        }
    }

    /**
     * Updates a spinner or marquee view; the radio group has no sub text.
     */
    public void setCenterSubContentText(String text){
        if (mCenterContentView instanceof SmartisanSpinnerView){
            ((SmartisanSpinnerView) mCenterContentView).setSubContentText(text);
        } else if (mCenterContentView instanceof SmartisanMarqueeView){
            ((SmartisanMarqueeView) mCenterContentView).setSubTitle(text);
        }
        schedule2AdjustTitle();
    }

    /**
     * The field always stores the listener for radio tabs. Other center views additionally get a
     * click listener bound to the listener passed here, always reporting index 0. This must be
     * called after construction because it targets the current center view.
     */
    public void setCenterViewClickListener(final CenterViewClickListener centerViewClickListener) {
        mCenterViewClickListener = centerViewClickListener;
        if(mCenterContentView != null && !(mCenterContentView instanceof SmartisanRadioGroup)) {
            mCenterContentView.setOnClickListener(null);
            mCenterContentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    centerViewClickListener.onCenterViewClickListener(v, 0);
                }
            });
        }
    }

    /**
     * Sets both the enabled state and the matching visual style, so the look follows the state;
     * the right-button variants do the same.
     */
    public void setLeftButtonEnable(boolean isEnable) {
        if (mLeftButton != null){
            mLeftButton.setEnabled(isEnable);
            mLeftButton.setEnabledStyle(isEnable);
        }
    }

    public void setLeftButtonText(String text) {
        if (mLeftButton != null){
            mLeftButton.setText(text);
        }
    }

    public void setLeftViewClickListener(LeftBtnClickListener leftBtnClickListener) {
        mLeftViewClickListener = leftBtnClickListener;
    }

    /**
     * Applies to every right button; does nothing when the list is empty.
     */
    public void setRightButtonEnable(boolean isEnable) {
        if (null != mRightButtonList && mRightButtonList.size() > 0) {
            for (SmartisanButton button : mRightButtonList) {
                button.setEnabled(isEnable);
                button.setEnabledStyle(isEnable);
            }
        }
    }

    /**
     * Positions outside the list are ignored silently.
     */
    public void setRightButtonEnable(int position, boolean isEnable) {
        if (null != mRightButtonList && mRightButtonList.size() > 0 &&
                position >= 0 && position < mRightButtonList.size()) {
            SmartisanButton temp = mRightButtonList.get(position);
            temp.setEnabled(isEnable);
            temp.setEnabledStyle(isEnable);
        }
    }

    public void setRightViewClickListener(RightBtnClickListener rightBtnClickListener) {
        mRightViewClickListener = rightBtnClickListener;
        }

    /**
     * Affects only the shadow; the secondary bar container keeps its own visibility.
     */
    public void setSecondaryBarShadowVisibility(boolean show) {
        mSecondaryBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies only to spinner and marquee center views; a radio group ignores the color, and so
     * does setTitleColor.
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

        }else if (mCenterContentView instanceof SmartisanMarqueeView) {
            ((SmartisanMarqueeView) mCenterContentView).setTitleColor(color);
        }
    }

    /**
     * Overrides the drawable chosen by the secondary-bar setup until that setup runs again.
     */
    public void setTitleShadowType(TitleShadowType type) {
        switch (type) {
        case NORMAL:
            mPrimaryTitleShadow.setBackgroundResource(mitara.R.drawable.title_bar_shadow);
            break;
        case SHORT:
            mPrimaryTitleShadow.setBackgroundResource(mitara.R.drawable.title_bar_shadow_short);
            break;
        }
    }

    public void setTitleShadowVisibility(boolean visibility) {
        mPrimaryTitleShadow.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Texts map to buttons by position, and only the first min(buttons, args) pairs are applied.
     * Example: three buttons and two texts set buttons 0 and 1 and leave button 2 unchanged.
     */
    public void setmRightButtonText(String... args){
        if(null == mRightButtonList || mRightButtonList.size() <=0 ||
                null == args || args.length < 0){
            return;
        }

        int maxLength = Math.min(mRightButtonList.size(), args.length);
        for(int i = 0; i < maxLength; i++){
            mRightButtonList.get(i).setText(args[i]);
        }
    }
}

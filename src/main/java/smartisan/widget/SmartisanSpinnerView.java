/*
 * Lays out, left to right, a previous arrow, an optional icon, a column of title over sub text, a
 * drop-down arrow and a next arrow, and shows or hides them by style. Style 1 shows the drop-down
 * arrow and turns a tap on the text column into onDropDownClick. Style 2 shows both range arrows;
 * each arrow press reports to the range listener, then moves through the text array set by
 * setSpinnerPickText and reports the new entry to the wheel listener. Any other style hides all
 * arrows. The array and the current index are state shared by setSpinnerPickText and step.
 */
package smartisan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The centre of a combo title bar: a title (with an optional icon and sub text) shown in one of
 * three styles: 0 plain, 1 with a drop-down arrow (a tap reports onDropDownClick), 2 a range whose
 * left/right arrows step through the picked texts.
 */
public class SmartisanSpinnerView extends LinearLayout {

    public interface SpinnerDropDownClickListener {
        void onDropDownClick();
    }

    public interface SpinnerRangeClickListener {
        void onRangeLeftClick();

        void onRangeRightClick();
    }

    public interface SpinnerRangeWheelTextChangeListener {
        void onWheelTextChanged(int index, String text);
    }

    private final ImageButton mRangeLeft;
    private final ImageButton mRangeRight;
    private final ImageView mTextLeftIcon;
    private final ImageView mDropArrow;
    private final TextView mTitle;
    private final TextView mSubContent;
    /**
     * Values the range arrows step through. When null or empty, the arrows still report clicks but
     * never change the title.
     */
    private String[] mTexts;
    /**
     * Index of the entry shown from mTexts; reset to 0 whenever a new array is set.
     */
    private int mIndex;
    private int mStyle;
    private boolean mVerticalScroll;
    private SpinnerDropDownClickListener mDropDownListener;
    private SpinnerRangeClickListener mRangeListener;
    private SpinnerRangeWheelTextChangeListener mWheelListener;

    public SmartisanSpinnerView(Context context) {
        this(context, null);
    }

    public SmartisanSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mRangeLeft = new ImageButton(context);
        mRangeLeft.setImageResource(R.drawable.selector_previous_arrow);
        mRangeLeft.setBackground(null);
        mTextLeftIcon = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        // 18 here and 12 below are sp sizes, the default unit of TextView.setTextSize.
        mTitle.setTextSize(18);
        mSubContent = new TextView(context);
        mSubContent.setSingleLine(true);
        mSubContent.setTextSize(12);
        texts.addView(mTitle);
        texts.addView(mSubContent);
        mDropArrow = new ImageView(context);
        mDropArrow.setImageResource(R.drawable.selector_dropdown_arrow);
        mRangeRight = new ImageButton(context);
        mRangeRight.setImageResource(R.drawable.selector_next_arrow);
        mRangeRight.setBackground(null);
        addView(mRangeLeft);
        addView(mTextLeftIcon);
        addView(texts);
        addView(mDropArrow);
        addView(mRangeRight);
        // Clicks reach step regardless of style; the arrows can only be pressed while visible,
        // which style 2 controls.
        mRangeLeft.setOnClickListener(v -> step(-1));
        mRangeRight.setOnClickListener(v -> step(1));
        // The whole text column is the drop-down target, but only style 1 reports; taps in other
        // styles do nothing.
        texts.setOnClickListener(v -> {
            if (mStyle == 1 && mDropDownListener != null) {
                mDropDownListener.onDropDownClick();
            }
        });
        // Starts with no icon, no sub text and the plain style, so only the title is visible.
        setCenterLeftIcon(0);
        setSubContentText(null);
        setSpinnerStyle(0);
    }

    private void step(int delta) {
        // The range listener is told of every press, before the index moves and whether or not it
        // can move.
        if (mRangeListener != null) {
            if (delta < 0) {
                mRangeListener.onRangeLeftClick();
            } else {
                mRangeListener.onRangeRightClick();
            }
        }
        if (mTexts != null && mTexts.length > 0) {
            int next = mIndex + delta;
            // No wrap-around: with three texts at index 2, a right press reports onRangeRightClick
            // but the title and index stay.
            if (next >= 0 && next < mTexts.length) {
                mIndex = next;
                mTitle.setText(mTexts[next]);
                if (mWheelListener != null) {
                    mWheelListener.onWheelTextChanged(next, mTexts[next]);
                }
            }
        }
    }

    /** texts: the values a range steps through (the first is shown); text: a single title. */
    public void setSpinnerPickText(String[] texts, String text) {
        // The array is held, not copied, so later changes to its entries show on the next step.
        mTexts = texts;
        mIndex = 0;
        if (texts != null && texts.length > 0) {
            mTitle.setText(texts[0]);
        } else {
            // text is used only when the array is null or empty; with a non-empty array it is
            // ignored.
            mTitle.setText(text);
        }
    }

    public void setSpinnerStyle(int style) {
        mStyle = style;
        mDropArrow.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        // Styles 1 and 2 exclude each other: each hides the other's arrows.
        setRangeSpinnerIconVisible(style == 2 ? View.VISIBLE : View.GONE);
    }

    public int getSpinnerStyle() {
        return mStyle;
    }

    public void setSubContentText(CharSequence text) {
        mSubContent.setText(text);
        // Null or empty text hides the sub line, so the title stands alone in the column.
        mSubContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setCenterLeftIcon(int resId) {
        // An id of 0 or less hides the icon.
        if (resId > 0) {
            mTextLeftIcon.setImageResource(resId);
            mTextLeftIcon.setVisibility(View.VISIBLE);
        } else {
            mTextLeftIcon.setVisibility(View.GONE);
        }
    }

    /** Widest the title may get; longer text is cut with an ellipsis. */
    public void setPickerAvailWidth(int width) {
        // A width of 0 or less leaves the earlier maximum in place.
        if (width > 0) {
            mTitle.setMaxWidth(width);
        }
    }

    public void setIsNeedVerticalScroll(boolean vertical) {
        mVerticalScroll = vertical;
    }

    public boolean isNeedVerticalScroll() {
        return mVerticalScroll;
    }

    public void setRangeSpinnerIconVisible(int visibility) {
        // Both arrows take the same visibility; the single-side setters allow showing one arrow
        // alone.
        setLeftRangeSpinnerIconVisible(visibility);
        setRightRangeSpinnerIconVisible(visibility);
    }

    public void setLeftRangeSpinnerIconVisible(int visibility) {
        mRangeLeft.setVisibility(visibility);
    }

    public void setRightRangeSpinnerIconVisible(int visibility) {
        mRangeRight.setVisibility(visibility);
    }

    public ImageView getTextLeftIcon() {
        return mTextLeftIcon;
    }

    public ImageButton getRangeLeftIcon() {
        return mRangeLeft;
    }

    public ImageButton getRangeRightIcon() {
        return mRangeRight;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setSubtitleColor(int color) {
        mSubContent.setTextColor(color);
    }

    public void setDropDownClickListener(SpinnerDropDownClickListener listener) {
        mDropDownListener = listener;
    }

    public void setRangeClickListener(SpinnerRangeClickListener listener) {
        mRangeListener = listener;
    }

    public void setRangeWheelTextChangeListener(SpinnerRangeWheelTextChangeListener listener) {
        mWheelListener = listener;
    }
}

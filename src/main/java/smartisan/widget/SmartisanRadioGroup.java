/*
 * Builds a segmented single-choice bar from an array of labels, given by the contentArray
 * attribute or by setRadioList. setRadioList measures the widest label, derives the group width,
 * then creates one shadow button per label with a left, middle or right background and adds it
 * with equal weight. setGroupWidth applies that width through RelativeLayout params, so any params
 * already set must be RelativeLayout params. Clicks report the button's index to the registered
 * callback.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * SmartisanRadioGroup是一个继承自RadioGroup的分段式单选组件。
 */
public class SmartisanRadioGroup extends RadioGroup {
    /**
     * Rebuilt on each setRadioList call; list index equals the button's position among the
     * children.
     */
    private List<SmartisanRadioShadowButton> mRadioButtonList;
    private SmartisanRadioTabGroupCallback mRadioTabGroupCallback;
    /**
     * Total group width in pixels, set by setRadioList or setAvailWidth and shared out among the
     * buttons.
     */
    private int mWidth;
    /**
     * String-array resource id from the contentArray attribute, or -1 when the attribute is
     * absent.
     */
    private int mTextListReference;

    public interface SmartisanRadioTabGroupCallback {
        public void onRadioTabClick(int index);
    }

    public SmartisanRadioGroup(Context context) {
        this(context, null);
    }

    public SmartisanRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.SmartisanRadioTabGroup);
        mTextListReference = ta.getResourceId(R.styleable.SmartisanRadioTabGroup_contentArray, -1);
        ta.recycle();

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        // Only a positive id loads labels; otherwise the group stays empty until setRadioList is
        // called.
        if (mTextListReference > 0) {
            setRadioList(getContext().getResources().getStringArray(mTextListReference));
            setRadioCheckedPosition(0);
        }
    }

    /**
     * Picks the segment shape: a single label uses middle, the first uses left, the last uses
     * right, and the rest use middle. With three labels: 0 left, 1 middle, 2 right.
     */
    private int getBackgroundRes(int position, String... texts) {
        if (texts.length == 1) {
            return R.drawable.selector_smartisan_radio_group_middle;
        } else if (position == 0) {
            return R.drawable.selector_smartisan_radio_group_left;
        } else if (position == (texts.length - 1)) {
            return R.drawable.selector_smartisan_radio_group_right;
        } else {
            return R.drawable.selector_smartisan_radio_group_middle;
        }
    }

    /**
     * Width one button needs: the widest label plus the horizontal padding of that label's
     * background. Ties keep the first. For widths 50, 80 and 60, index 1 wins; with 10 px padding
     * on each side the result is 100.
     */
    private int getRadioButtonWidth(String... texts) {
        int loop;
        float textLargest = 0;
        int largestPosition = 0;
        for (loop = 0; loop < texts.length; loop++) {
            float temp = getTextWidth(texts[loop]);
            if (temp > textLargest) {
                textLargest = temp;
                largestPosition = loop;
            }
        }
        StateListDrawable drawable = (StateListDrawable) getResources().getDrawable(
                getBackgroundRes(largestPosition, texts));
        Rect rect = new Rect();
        drawable.getPadding(rect);

        return Math.round(textLargest + rect.left + rect.right);
    }

    /**
     * Measures with the same bold typeface and text size as the buttons, so the width matches what
     * is drawn.
     */
    private float getTextWidth(String text) {
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.semi_small_text_size));
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        return paint.measureText(text);
    }

    private void initRadioButtonStyle(final SmartisanRadioShadowButton mRadioButton,
                                      final int position, String... texts) {
        if (texts == null || texts.length <= 0) {
            return;
        }

        // Assumes position is within texts; the guard above only rejects null or empty arrays.
        mRadioButton.setText(texts[position]);
        mRadioButton.setGravity(Gravity.CENTER);
        // Removes the radio circle so only the segment background shows.
        mRadioButton.setButtonDrawable(0);
        mRadioButton.setSingleLine();
        mRadioButton.setEllipsize(TextUtils.TruncateAt.END);
        mRadioButton.setTypeface(Typeface.DEFAULT_BOLD);
        // Shadow with dx 0, dy -2 and radius 0.1; its color follows the button's drawable state.
        mRadioButton.setShadowColorState(getContext().getResources().getColorStateList(
                R.color.selector_smartisan_radio_btn_text_shadow_colorlist), 0.0f, -2.0f, 0.1f);
        mRadioButton.setTextColor(getContext().getResources().getColorStateList(
                R.color.selector_smartisan_radio_btn_text_colorlist));
        mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                .getDimension(R.dimen.semi_small_text_size));
        mRadioButton.setBackgroundResource(getBackgroundRes(position, texts));
        // Each button starts at an equal share, for example 300 / 3 = 100 px; weight 1 splits any
        // space left over.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth / texts.length, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        addView(mRadioButton, position, layoutParams);
        // position is captured per button, so the callback gets the index, not the view.
        mRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRadioTabGroupCallback != null) {
                    mRadioTabGroupCallback.onRadioTabClick(position);
                }
            }
        });
    }

    private void setGroupWidth() {
        // Reuses existing params so other RelativeLayout rules survive; only the width changes.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mParams == null) {
            mParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mParams.width = mWidth;
        }
        setLayoutParams(mParams);

    }

    /**
     * 设置可用宽度
     *
     * @param width 设置宽度
     */
    public void setAvailWidth(int width) {
        // Overridden by the next setRadioList call, which recomputes mWidth.
        mWidth = width;
        setGroupWidth();
    }

    public void setRadioCheckedPosition(int position) {
        // Ignores a position out of range or a call made before any list exists.
        if (mRadioButtonList != null && mRadioButtonList.size() >= 0 && position >= 0
                && position < mRadioButtonList.size()) {
            mRadioButtonList.get(position).setChecked(true);
        }
    }

    /**
     * SmartisanRadioButton设置数组
     *
     * @param texts SmartisanRadioButton数组
     */
    public void setRadioList(String... texts) {
        // Null or empty input keeps the current buttons.
        if (texts == null || texts.length <= 0) {
            return;
        }
        removeAllViews();
        mRadioButtonList = new ArrayList<>(texts.length);
        int length = texts.length;
        int widthHas = getRadioButtonWidth(texts) * length;
        // Two and three tabs have a minimum width; for example, measured 2 * 100 = 200 against a
        // 250 px minimum gives 250. Other counts use the measured total.
        if (length == 2) {
            mWidth = Math.max(widthHas, getResources().getDimensionPixelOffset(R.dimen.radio_group_width_2tabs));
        } else if (length == 3) {
            mWidth = Math.max(widthHas, getResources().getDimensionPixelOffset(R.dimen.radio_group_width_3tabs));
        } else {
            mWidth = widthHas;
        }
        for (int loop = 0; loop < texts.length; loop++) {
            SmartisanRadioShadowButton radioButton = new SmartisanRadioShadowButton(getContext());
            mRadioButtonList.add(radioButton);
            initRadioButtonStyle(radioButton, loop, texts);
        }
        setGroupWidth();
        setRadioCheckedPosition(0);
    }

    public void setSmartisanRadioGroupCallback(SmartisanRadioTabGroupCallback callback) {
        mRadioTabGroupCallback = callback;
    }

    public void setmRadioTextList(int resId) {
        // Ids of zero or below are ignored, and a missing resource only prints its trace, leaving
        // the group unchanged.
        if (resId <= 0) {
            return;
        }
        try {
            setRadioList(getContext().getResources().getStringArray(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}

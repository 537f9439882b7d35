/*
 * Builds a segmented row of tab buttons from an array of labels and reports tab clicks to an
 * optional callback. setRadioList is the single build path; the constructor (via a styleable
 * string-array attribute) and setmRadioTextList both feed it. It measures the widest label to
 * compute the group width in mWidth, creates one SmartisanRadioShadowButton per label through
 * initRadioButtonStyle, pushes mWidth into the group's layout params and checks the first tab.
 * mWidth is shared state: setRadioList writes it, initRadioButtonStyle divides it among the
 * children, and setAvailWidth can overwrite it later.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.List;

public class SmartisanRadioGroup extends RadioGroup {

    /**
     * Resource id of the label array, or -1 when the attribute is absent.
     */
    private int mTextListReference;
    /**
     * Group width in pixels; setAvailWidth replaces it without resizing existing children.
     */
    private int mWidth;
    /**
     * 标签的数量
     */
    private List<SmartisanRadioShadowButton> mRadioButtonList;

    /**
     * tab点击事件的监听
     */
    private SmartisanRadioTabGroupCallback mRadioTabGroupCallback;

    /**
     * Tab的回调接口
     */
    public interface SmartisanRadioTabGroupCallback {
        /**
         * 选中某一个tab时的回调
         */
        void onRadioTabClick(int index);
    }

    public SmartisanRadioGroup(Context context) {
        this(context, null);
    }

    public SmartisanRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartisanRadioTabGroup);
        // first attribute of the styleable: the string array of tab texts
        mTextListReference = a.getResourceId(0, -1);
        a.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Only a positive id builds tabs at construction, so a group without the attribute starts
        // empty.
        if (mTextListReference > 0) {
            setRadioList(getContext().getResources().getStringArray(mTextListReference));
            setRadioCheckedPosition(0);
        }
    }

    /**
     * Picks the edge-shaped background by position: one tab gets the middle shape, the first of
     * several gets the left one, the last the right one, and the rest stay middle. For three
     * labels that gives left, middle, right.
     */
    private int getBackgroundRes(int i, String... texts) {
        int backgroundRes = R.drawable.selector_smartisan_radio_group_middle;
        if (1 == texts.length) {
            backgroundRes = R.drawable.selector_smartisan_radio_group_middle;
        } else if (0 == i) {
            backgroundRes = R.drawable.selector_smartisan_radio_group_left;
        } else if (texts.length - 1 == i) {
            backgroundRes = R.drawable.selector_smartisan_radio_group_right;
        }
        return backgroundRes;
    }

    /**
     * Finds the index of the widest label, then adds the horizontal padding of that tab's
     * background. Labels measuring 40, 72 and 55px pick index 1; with 12px padding on each side
     * the result is 96.
     */
    private int getRadioButtonWidth(String... texts) {
        int widthResult = 0;
        float maxWidth = 0;
        float width = 0;
        for (int i = 0; i < texts.length; i++) {
            width = getTextWidth(texts[i]);
            if (width > maxWidth) {
                widthResult = i;
                maxWidth = width;
            }
        }
        // The chosen background must resolve to a StateListDrawable, or this cast throws.
        StateListDrawable d = (StateListDrawable) getResources().getDrawable(getBackgroundRes(widthResult, texts));
        Rect rect = new Rect();
        d.getPadding(rect);

        return Math.round(maxWidth + rect.left + rect.right);
    }

    /**
     * Measures with bold default type at semi_small_text_size, the same typeface and size
     * dimension that initRadioButtonStyle gives the buttons, so the estimate matches what is
     * drawn.
     */
    private float getTextWidth(String text) {
        float width = 0;
        Paint p = new Paint();
        int textsize = getResources().getDimensionPixelSize(mitara.R.dimen.semi_small_text_size);
        p.setTextSize(textsize);
        p.setTypeface(Typeface.DEFAULT_BOLD);

        width = p.measureText(text);
        return width;
    }

    /**
     * 初始化Radio Button的样式
     */
    private void initRadioButtonStyle(final SmartisanRadioShadowButton button, final int i, String... texts) {
        if (null == texts || texts.length <= 0) {
            return;
        }

        button.setText(texts[i]);
        button.setGravity(Gravity.CENTER);
        // Removes the radio circle so that only the state selector background shows the checked
        // tab.
        button.setButtonDrawable(0);
        button.setSingleLine();
        button.setEllipsize(android.text.TextUtils.TruncateAt.END);
        button.setTypeface(Typeface.DEFAULT_BOLD);

        // Shadow sits 2px above the text (dx 0, dy -2) with a 0.1 blur radius.
        button.setShadowColorState(getContext().getResources().getColorStateList(R.drawable.selector_smartisan_radio_btn_text_shadow_colorlist), 0,
                -2, 0.1f);

        button.setTextColor(getContext().getResources().getColorStateList(R.drawable.selector_smartisan_radio_btn_text_colorlist));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(mitara.R.dimen.semi_small_text_size));
        button.setBackgroundResource(getBackgroundRes(i, texts));

        // Each tab starts at an equal share of mWidth, e.g. 300px over 3 tabs gives 100px; weight
        // 1 spreads any leftover space, including the remainder of the integer division.
        LinearLayout.LayoutParams radioParam = new LinearLayout.LayoutParams(mWidth / texts.length, LayoutParams.WRAP_CONTENT);
        radioParam.weight = 1;
        // Inserting at index i keeps child order equal to label order, because setRadioList clears
        // the group first.
        this.addView(button, i, radioParam);

        // The callback receives the index captured when the tab was built, not a view id.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRadioTabGroupCallback != null) {
                    mRadioTabGroupCallback.onRadioTabClick(i);
                }

            }
        });
    }

    private void setGroupWidth() {
        // The parent must use RelativeLayout params, otherwise this cast fails; without any
        // params, a new set with wrap-content height is created.
        android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) this.getLayoutParams();
        if (p == null) {
            p = new android.widget.RelativeLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            p.width = mWidth;
        }
        this.setLayoutParams(p);

    }

    public void setAvailWidth(int width) {
        mWidth = width;
        setGroupWidth();
    }

    /**
     * 设置被选中的位置,position从0开始
     */
    public void setRadioCheckedPosition(int position) {

        // Out-of-range positions and a group that was never built are ignored without any change.
        if (null != mRadioButtonList && mRadioButtonList.size() >= 0
                && (position >= 0 && position < mRadioButtonList.size())) {
            SmartisanRadioShadowButton btn = mRadioButtonList.get(position);
            btn.setChecked(true);
        }
    }

    /**
     * 设置Radio Button显示的内容,
     */
    public void setRadioList(String... texts) {
        if (null == texts || texts.length <= 0) {
            return;
        }

        // Old buttons are dropped and the list is replaced, so rebuilding discards any previous
        // checked state.
        this.removeAllViews();

        mRadioButtonList = new ArrayList<SmartisanRadioShadowButton>(texts.length);
        // 获取分段支持最少宽度
        int length = texts.length;
        // Minimum width is tab count times the widest tab. For 2 or 3 tabs a dimension resource
        // acts as a floor, e.g. 2 × 96 = 192 against a 240px resource gives 240; other counts use
        // the minimum only.
        int radioGrpMinWidth = length*getRadioButtonWidth(texts);
        if (length == 2) {
            int width = getResources().getDimensionPixelOffset(R.dimen.radio_group_width_2tabs);
            mWidth = radioGrpMinWidth > width ? radioGrpMinWidth : width;
        } else if (length == 3) {
            int width = getResources().getDimensionPixelOffset(R.dimen.radio_group_width_3tabs);
            mWidth = radioGrpMinWidth > width ? radioGrpMinWidth : width;
        } else {
            mWidth = radioGrpMinWidth;
        }

        SmartisanRadioShadowButton button = null;
        for (int i = 0; i < texts.length; i++) {
            button = new SmartisanRadioShadowButton(this.getContext());
            mRadioButtonList.add(button);
            initRadioButtonStyle(button, i, texts);
        }
        setGroupWidth();
        // The first tab is checked after every rebuild.
        setRadioCheckedPosition(0);

    }

    public void setSmartisanRadioGroupCallback(SmartisanRadioTabGroupCallback callback) {
        mRadioTabGroupCallback = callback;
    }

    /**
     * 通过id设置
     */
    public void setmRadioTextList(int id) {
        // Non-positive ids are ignored; an unknown id logs the exception and leaves the current
        // tabs in place.
        if(id<=0) {
            return;
        }
        try {
            String[] texts = getContext().getResources().getStringArray(id);
            setRadioList(texts);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lays out a title and a subtitle side by side as a header above a group of items, inflated from a
 * layout into this horizontal row. The setters pass text, color and pixel size straight to the two
 * text views, with no visibility or size logic of their own.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分隔Item的文字标题
 */
public class SmartisanSeparatorView extends LinearLayout {

    private TextView mTitle;
    private TextView mSubTitle;

    public SmartisanSeparatorView(Context context) {
        this(context, null);
    }

    public SmartisanSeparatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartisanSeparatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        // Bottom gravity lines up the two texts at their lower edge when their sizes differ.
        setGravity(android.view.Gravity.BOTTOM);
        setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater flater = LayoutInflater.from(context);
        // With attachToRoot true, the returned view is this row, so the lookups search its
        // inflated children.
        View v = flater.inflate(R.layout.separator_view_layout, this, true);
        mTitle = (TextView) v.findViewById(R.id.title);
        mSubTitle = (TextView) v.findViewById(R.id.subtitle);
    }

    /**
     * @param subTitle 侧标题
     */
    public void setSubTitle(CharSequence subTitle) {
        // A null subtitle goes through the String overload and clears the text.
        if (subTitle != null) {
            setSubTitle(subTitle.toString());
        } else {
            setSubTitle(null);
        }
    }

    /**
     * @param subTitle 侧标题
     */
    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    /**
     * @param color 文字颜色
     */
    public void setSubTitleColor(int color) {
        mSubTitle.setTextColor(color);
    }

    /**
     * @param size 文字大小
     */
    public void setSubTitleSize(float size) {
        // Size is in pixels, not scaled points.
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * @param title 设置标题名称
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * @param color 文字颜色
     */
    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * @param size 文字大小
     */
    public void setTitleSize(float size) {
        // Pixels, like the subtitle size.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

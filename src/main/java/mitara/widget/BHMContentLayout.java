/*
 * A LinearLayout that caps its own measured height: setMaxHeight stores a pixel limit, and
 * onMeasure lowers any larger incoming height to it, with 0 meaning no limit.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可限制最大高度的布局，用于装载一二级列表
 */
public class BHMContentLayout extends LinearLayout {
    private int mMaxHeight;

    public BHMContentLayout(Context context) {
        this(context, null);
    }

    public BHMContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BHMContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int oldHMode = MeasureSpec.getMode(heightMeasureSpec);
        // Keeps the parent's mode and only lowers the size. For example, AT_MOST 2000 with a 1600
        // cap is measured as AT_MOST 1600, while sizes at or below the cap pass through unchanged.
        if (oldHeightSize > mMaxHeight && mMaxHeight != 0) {
            // 如果指定了的超过最大值，改为最大值
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                    oldHMode);
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }
}

/*
 * Caps a LinearLayout's measured width and height at the maxWidth and maxHeight attributes, in
 * pixels. onMeasure lowers the size in each incoming spec to the cap and keeps the spec's mode;
 * for example, with maxWidth 300 an EXACTLY 500 spec becomes EXACTLY 300, while a 200 spec is left
 * alone.
 */
package com.ss.android.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxSizeLinearLayout extends LinearLayout {
    /**
     * Zero means no cap; the code-only constructor leaves both at zero.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    public MaxSizeLinearLayout(Context context) {
        super(context);
    }

    public MaxSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaxSizeLinearLayout, 0, 0);
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxSizeLinearLayout_maxWidth, 0);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxSizeLinearLayout_maxHeight, 0);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width1 = MeasureSpec.getSize(widthMeasureSpec);
        int height1 = MeasureSpec.getSize(heightMeasureSpec);

        // The size is replaced only when it exceeds the cap, so an UNSPECIFIED spec of size 0
        // stays unchanged.
        if (maxWidth > 0 && maxWidth < width1) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        if (maxHeight > 0 && maxHeight < height1) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

/*
 * A RelativeLayout whose height is forced to equal its measured width.
 */
package com.mitara.notes.selectphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    // Measures both dimensions from the width so the layout stays square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default sizes from the incoming specs give the available width.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),  
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        getMeasuredHeight();
        // The width becomes an EXACTLY spec for both axes, so e.g. a 120 px wide layout lays out
        // its children in 120 x 120.
        childWidthSize = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        widthMeasureSpec = childWidthSize;
        heightMeasureSpec = childWidthSize;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

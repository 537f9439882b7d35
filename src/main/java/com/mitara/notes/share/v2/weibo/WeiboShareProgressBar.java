/*
 * A blank placeholder view. Construction hides it if it would start out visible, measurement sizes
 * it to its suggested minimum within the parent's limits, and draw paints nothing. Every
 * constructor chains into the four-argument one, so setup happens only there.
 */
package com.mitara.notes.share.v2.weibo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class WeiboShareProgressBar extends View {

    public WeiboShareProgressBar(Context context) {
        this(context, null);
    }

    public WeiboShareProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboShareProgressBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Forcing INVISIBLE hides the view but keeps its space in the layout. A view declared GONE
     * stays GONE.
     */
    public WeiboShareProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        int height = measureDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * Example with a default of 48: UNSPECIFIED gives 48, AT_MOST 30 gives 30, and EXACTLY 100
     * gives 100.
     */
    private static int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            result = defaultSize;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(defaultSize, specSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Overriding draw with an empty body skips the superclass drawing, so not even a background is
     * painted.
     */
    @Override
    public void draw(Canvas canvas) {
    }
}

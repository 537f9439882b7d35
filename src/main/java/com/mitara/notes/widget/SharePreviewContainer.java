/*
 * Scales its content uniformly so that the content's natural width fills the width offered.
 * onMeasure measures the content unconstrained, derives mScaleRatio and caps the height;
 * dispatchDraw and dispatchTouchEvent both rely on the ratio from the last measure pass.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Use to keep the image view show completely.
 */
public class SharePreviewContainer extends RelativeLayout {
    private float mScaleRatio = 1f;

    public SharePreviewContainer(Context context) {
        super(context);
    }

    public SharePreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScaleRatio, mScaleRatio);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Maps view coordinates into unscaled content coordinates. Example: at ratio 0.75, a touch
        // at (540, 300) becomes (720, 400); the int casts truncate.
        int x = (int) (ev.getX() / mScaleRatio);
        int y = (int) (ev.getY() / mScaleRatio);
        ev.offsetLocation(x - ev.getX(), y - ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        int childWidth = getMeasuredWidth();
        int childHeight = getMeasuredHeight();
        // Example: width 1080 and content 1440×2000 give a ratio of 0.75 and a scaled height of
        // 1500. If only 1200 is offered, the height is capped and the content is measured again at
        // exactly 1440×1600, which scales to 1080×1200.
        mScaleRatio = 1f * width / childWidth;
        int viewHeight = (int) (childHeight * mScaleRatio);
        viewHeight = Math.min(viewHeight, height);
        boolean isAdjust = viewHeight == height;
        if (isAdjust) {
            int realChildHeight = (int) (viewHeight / mScaleRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(realChildHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, viewHeight);
    }
}

/*
 * Clips its children to a rounded rectangle whose radius comes from the cornerRadius XML
 * attribute. onSizeChanged rebuilds the clip path for each new size, and dispatchDraw applies it
 * around child drawing. A zero radius skips clipping entirely.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedRectLinearLayout extends LinearLayout {

    private Path mClip;
    private float mRadius;

    public RoundedRectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Without attributes or a cornerRadius value, the radius stays 0 and clipping is disabled.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RoundedRectLinearLayout, 0, 0);
            mRadius = a.getDimensionPixelSize(R.styleable.RoundedRectLinearLayout_cornerRadius, 0);

            a.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring around child drawing keeps the clip from affecting later drawing on
        // the same canvas.
        final int count = canvas.save();

        if (mRadius > 0) {
            canvas.clipPath(mClip);
        }

        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRadius > 0) {
            // The path covers the full view bounds, with the same radius on both x and y.
            mClip = new Path();
            RectF rectF = new RectF(0, 0, w, h);
            mClip.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW);
        }
    }
}

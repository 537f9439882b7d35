/*
 * Clips the drawing of its children to a rounded rectangle whose corner radius is read from the
 * first attribute of its styleable. onSizeChanged rebuilds the clip path at the new size and
 * dispatchDraw applies it around child drawing, both only when the radius is positive. With no
 * attributes or a zero radius, it draws as a plain LinearLayout.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mitara.internal.R;

/**
 * A LinearLayout that clips its children to a rounded rectangle.
 */
public class RoundedRectLinearLayout extends LinearLayout {

    private float mRadius;
    private Path mClip;

    public RoundedRectLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public RoundedRectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RoundedRectLinearLayout, 0, 0);
            // Index 0 of the styleable is the radius; when the attribute is absent it is 0, which
            // turns clipping off.
            mRadius = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the clip limited to child drawing, so later draws
        // on the same canvas are not clipped.
        int saveCount = canvas.save();
        if (mRadius > 0) {
            canvas.clipPath(mClip);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRadius > 0) {
            // A fresh path is built at each size so the corners follow the current bounds.
            mClip = new Path();
            RectF r = new RectF(0, 0, w, h);
            mClip.addRoundRect(r, mRadius, mRadius, Path.Direction.CW);
        }
    }
}

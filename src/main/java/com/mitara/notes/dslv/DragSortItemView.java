/*
 * Wraps one adapter row so that DragSortListView can recycle rows of any layout. onMeasure
 * measures the child at the given width with unbounded height. onLayout then places the child at
 * its measured size, at the top or bottom and the left or right as gravity says.
 */
package com.mitara.notes.dslv;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Row wrapper that DragSortListView puts around every adapter view. It holds one child, measured
 * with the child's own layout params (any ViewGroup.LayoutParams), and places it by gravity.
 */
public class DragSortItemView extends ViewGroup {
    /**
     * Only RIGHT and BOTTOM change placement; every other value keeps the child at left and top.
     */
    private int gravity = Gravity.TOP;

    public DragSortItemView(Context context) {
        super(context);
        // AbsListView.LayoutParams, so the list accepts the wrapper as a row.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        // Unbounded height lets the child report its natural height whatever the list asks for.
        measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With an exact or at-most spec the wrapper takes the spec's size even if the child is
        // taller; with an unbounded spec, a positive own height wins over the child's.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            LayoutParams lp = getLayoutParams();
            height = (lp != null && lp.height > 0) ? lp.height : child.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int left = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? getMeasuredWidth() - w : 0;
        int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getMeasuredHeight() - h : 0;
        child.layout(left, top, left + w, top + h);
    }
}

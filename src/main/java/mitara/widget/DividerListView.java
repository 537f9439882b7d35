/*
 * A list view that, after normal drawing, paints the list's divider again below each visible child
 * that borders a disabled adapter item, reusing one Rect for every divider.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DividerListView extends ListView {

    private Rect mBounds = new Rect();

    public DividerListView(Context context) {
        super(context);
    }

    public DividerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mBounds.left = getPaddingLeft();
        // getRight() - getLeft() is the view's width, so with a width of 400 and 16 px padding on
        // each side the divider spans x 16 to 384.
        mBounds.right = getRight() - getLeft() - getPaddingRight();
        Drawable divider = getDivider();
        final int childCount = getChildCount();
        final int firstPosition = getFirstVisiblePosition();
        // Draw the divider below any child that borders a disabled item
        for (int i = 0; i < childCount; i++) {
            // Adapter positions are offset by the first visible one: with firstPosition 10, child
            // 2 checks items 12 and 13; the last child is skipped because no visible child follows
            // it.
            if (i != childCount - 1 && (!getAdapter().isEnabled(firstPosition + i) || !getAdapter().isEnabled(firstPosition + i + 1))) {
                View v = getChildAt(i);
                mBounds.top = v.getBottom();
                mBounds.bottom = v.getBottom() + getDividerHeight();
                divider.setBounds(mBounds);
                divider.draw(canvas);
            }
        }
    }
}

/*
 * List that, after normal child drawing, paints the list divider below each visible row when that
 * row or the next one is disabled in the adapter. One Rect is reused for every divider on every
 * draw.
 */
package smartisan.widget;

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

        // Draw the dividers that ListView leaves out next to disabled items.
        mBounds.left = getPaddingLeft();
        // The width is in the list's own coordinates, so the right padding is taken off it; width
        // 720 with padding 16 on each side gives 16..704.
        mBounds.right = getRight() - getLeft() - getPaddingRight();
        Drawable divider = getDivider();
        int count = getChildCount();
        // Child index i maps to adapter position first + i; with first 10, child 2 is position 12.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            int position = first + i;
            // The last visible child is skipped, so position + 1 always refers to a row that is
            // also on screen.
            if (i != count - 1 && (!getAdapter().isEnabled(position) || !getAdapter().isEnabled(position + 1))) {
                View child = getChildAt(i);
                mBounds.top = child.getBottom();
                // With a child bottom of 300 and a divider height of 2, the divider covers
                // 300..302.
                mBounds.bottom = child.getBottom() + getDividerHeight();
                divider.setBounds(mBounds);
                divider.draw(canvas);
            }
        }
    }
}

/*
 * A ListView that draws one extra header view over its rows. The list measures and lays out this
 * view itself instead of adding it as a child, and draws it after the rows in dispatchDraw. The
 * adapter must implement HeaderCallbacks: for each position it decides whether the header is
 * hidden, pinned at the top or shifted, and it fills the header through configureHeader.
 * configureHeaderView runs on every layout pass and, through PinnedHeaderAdapter.onScroll, on
 * every scroll.
 */
package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

    /**
     * The same object as the list adapter, cast in setAdapter.
     */
    private HeaderCallbacks adapter;
    private View pinnedHeaderView;
    private int headerWidth;
    private int headerHeight;

    /**
     * Set by configureHeaderView; dispatchDraw paints the header only while this is true.
     */
    private boolean drawHeader;

    public PinnedHeaderListView(Context context) {
        super(context);

    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;

        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // Triggers onMeasure and onLayout so the new header gets a size and a position.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter autoScrollAdapter) {
        super.setAdapter(autoScrollAdapter);
        // super.setAdapter has already run when the cast happens, so an adapter without
        // HeaderCallbacks throws ClassCastException after it is installed.
        adapter = (HeaderCallbacks) autoScrollAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // The header is measured with the list's own specs, and its measured size is cached
            // for every later layout call.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeaderView.getMeasuredWidth();
            headerHeight = pinnedHeaderView.getMeasuredHeight();

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            // Picks the row under the header's lower middle point; getTop() is the list's top edge
            // inside its parent.
            configureHeaderView(pointToPosition(pinnedHeaderView.getWidth() / 2,
                    getTop() + pinnedHeaderView.getHeight()));
        }

    }

    public void configureHeaderView(int position) {
        if (pinnedHeaderView == null || position < 0) {
            return;
        }

        // An adapter must be set before any layout or scroll that happens while a pinned header
        // exists.
        int state = adapter.getHeaderState(this, position);
        switch (state) {
        case 0: // header hidden
            drawHeader = false;

            break;

        case 1: // header visible
            adapter.configureHeader(pinnedHeaderView, position, 255);

            if (pinnedHeaderView.getTop() != 0) {
                pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            }

            drawHeader = true;

            break;

        // The offset comes from the first child's bottom edge. With header height 40 and
        // first-child bottom 20, 20+8 < 40, so y = 20-40+8 = -12 and the header shifts up 12 px;
        // with bottom 35, 35+8 >= 40, so y = 0. Alpha is 255 only when the bottom is at least the
        // header height, so the text updates only then.
        case 2: // header pushed up
            View childHeader = getChildAt(0);

            int y = childHeader.getBottom();
            int itemHeight = childHeader.getBottom();
            int Height = pinnedHeaderView.getHeight();
            int widthTopShadow = 8;
            y = ((y + widthTopShadow) >= Height) ? 0 : y - Height + widthTopShadow;
            int alpha = ((itemHeight) >= Height) ? 255 : 0;

            adapter.configureHeader(pinnedHeaderView, position, alpha);

            if (pinnedHeaderView.getTop() != y) {
                pinnedHeaderView.layout(0, y, headerWidth, headerHeight + y);
            }

            drawHeader = true;

            break;

        // Uses the same offset rule as case 2 but reverses the alpha: the text is refreshed, from
        // the first visible row rather than the given position, only while the first child's
        // bottom is below the header height.
        case 3: // header pushed down
            childHeader = getChildAt(0);
            int c = childHeader.getBottom();
            int itemHeight2 = childHeader.getBottom();
            int Height2 = pinnedHeaderView.getHeight();
            int widthTopShadow2 = 8;
            c = ((c + widthTopShadow2) >= Height2) ? 0 : c - Height2 + widthTopShadow2;
            int alpha2 = (itemHeight2 >= Height2) ? 0 : 255;

            adapter.configureHeader(pinnedHeaderView, getFirstVisiblePosition(), alpha2);

            if (pinnedHeaderView.getTop() != c) {
                pinnedHeaderView.layout(0, c, headerWidth, headerHeight + c);
            }

            drawHeader = true;

            break;
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawHeader) {
            // Drawn after the rows so the header covers them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }

    }

    /**
     * State 0 hides the header, state 1 pins it at the top at full alpha, and states 2 and 3 shift
     * it by the first row's bottom edge.
     */
    public static interface HeaderCallbacks {
        // 0 hidden, 1 visible, 2 pushed up, 3 pushed down
        int getHeaderState(AbsListView view, int position);

        void configureHeader(View header, int position, int alpha);
    }

}

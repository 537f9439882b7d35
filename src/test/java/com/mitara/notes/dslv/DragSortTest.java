/*
 * Builds a DragSortListView over five cursor rows, drives a drag with raw touch events and checks
 * the adapter's resulting order. DragSortController serves both as the list's float view manager
 * and as its touch listener, so one object sees the touches and draws the dragged row. Rows are
 * fixed at ROW pixels and the list is laid out at 480 by 800, so each y coordinate falls in a
 * known row. The order is read back through adapter.getItem, which goes through
 * PositionMappingCursorAdapter's position mapping rather than the cursor's own order.
 */
package com.mitara.notes.dslv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Dragging a row of the notes' drag-sort list and letting go puts it where it was dropped. */
@RunWith(RobolectricTestRunner.class)
public class DragSortTest {
    /**
     * Fixed row height, so row n spans y from n*100 to n*100+99.
     */
    private static final int ROW = 100;

    @Test
    public void draggedRowMovesToTheDropPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
        for (int i = 0; i < 5; i++) {
            cursor.addRow(new Object[]{i, "note " + i});
        }
        DragSortListView list = new DragSortListView(activity);
        // The cursor has no layout to inflate, so rows are plain TextViews showing the title
        // column.
        PositionMappingCursorAdapter adapter = new PositionMappingCursorAdapter(activity, cursor, false) {
            @Override
            public View newView(Context context, Cursor c, ViewGroup parent) {
                TextView v = new TextView(context);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
                return v;
            }

            @Override
            public void bindView(View view, Context context, Cursor c) {
                ((TextView) view).setText(c.getString(1));
            }
        };
        list.setAdapter(adapter);
        // Starts drags in the ON_DOWN mode, so the first press on a row begins the drag.
        DragSortController controller = new DragSortController(list, 0, DragSortController.ON_DOWN, 0);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        activity.setContentView(list);
        // Without measure and layout the list has no child rows for touches to hit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Press on row 0, move down to row 3, let go.
        touch(list, MotionEvent.ACTION_DOWN, 50);
        // The moves to y 200 and 350 pass through row 2 into row 3 before release, so the drop
        // lands at row 3.
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_MOVE, 350);
        touch(list, MotionEvent.ACTION_UP, 350);
        ShadowLooper.idleMainLooper();

        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Stripping the "note " prefix leaves one digit per row. Row 0 taken out and put back
            // at position 3 gives 1,2,3,0,4, so "12304".
            order.append(((Cursor) adapter.getItem(i)).getString(1).replace("note ", ""));
        }
        assertEquals("12304", order.toString());
    }

    /**
     * x is fixed at 240, the middle of the 480-pixel-wide list.
     */
    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 240, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}

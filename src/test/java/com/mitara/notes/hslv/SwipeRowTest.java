/*
 * Lays out a HorizontalScrollListView of three 100-pixel rows and swipes the middle row left. It
 * then checks how far the row stays scrolled, that a touch below the rows closes it, and which
 * scroll events were reported. The threshold and maximum are set before layout, and the listener
 * records every callback into one list in arrival order.
 */
package com.mitara.notes.hslv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Swiping a note row left past the threshold keeps it open; a touch elsewhere closes it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRowTest {
    @Test
    public void swipeOpensRowAndTouchElsewhereClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalScrollListView list = new HorizontalScrollListView(activity);
        // Resource id 0 is never inflated because getView builds each row itself.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                v.setText(getItem(position));
                return v;
            }
        });
        List<String> states = new ArrayList<>();
        list.setOnScrollStateChangeListener(new HorizontalScrollListView.OnScrollStateChangeListener() {
            public void onScrollStart(View parent) { states.add("start"); }
            public void onScrollStateChanged(View parent, int state) { states.add("state " + state); }
        });
        // A 200-pixel swipe passes the 120 threshold; the test expects the row to rest at 120,
        // below both the 160 maximum and the swipe distance.
        list.setHorizontalScrollThreshold(120);
        list.setHorizontalScrollMaxValue(160);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 1 spans y 100 to 199, so touches at y 150 and 152 land on it.
        View row = list.getChildAt(1);

        touch(list, MotionEvent.ACTION_DOWN, 400, 150);
        // Moving from x 400 to 200 in two steps with 2 pixels of vertical drift still counts as a
        // horizontal drag.
        touch(list, MotionEvent.ACTION_MOVE, 300, 150);
        touch(list, MotionEvent.ACTION_MOVE, 200, 152);
        touch(list, MotionEvent.ACTION_UP, 200, 152);
        // One second of looper time lets the row's settle movement finish before scrollX is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(120, row.getScrollX());

        // With three rows the list ends at y 300, so y 450 touches empty space below them.
        touch(list, MotionEvent.ACTION_DOWN, 240, 450);
        touch(list, MotionEvent.ACTION_UP, 240, 450);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, row.getScrollX());
        // One start, then state 1 when the row opens and state 0 when it closes.
        assertEquals("[start, state 1, state 0]", states.toString());
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}

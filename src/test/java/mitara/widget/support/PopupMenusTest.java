/*
 * Checks two popups: the calendar popup, which returns the tapped day combined with the time
 * picker's hour and minute, and the list popup, which reports the tapped position. Both are
 * anchored to a bare view set as the activity content, and both are checked only after main-looper
 * work has run. findCell walks the calendar's week rows to find the day cell to tap.
 */
package mitara.widget.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.mitara.internal.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The OS popup menus: a list dropped from an anchor, and the calendar + time popup. */
@RunWith(RobolectricTestRunner.class)
public class PopupMenusTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void calendarPopupReturnsTappedDayAndTime() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        java.util.Calendar start = java.util.Calendar.getInstance();
        // Months are zero-based, so 4 is May; seconds are set to 0, but milliseconds keep their
        // current value.
        start.set(2030, 4, 10, 9, 0, 0);
        long[] set = {0};
        // 86400000 ms is one day, so the popup allows 60 days on either side of the start time.
        mitara.widget.calendar.SmartisanCalendarPopupDialog popup = new mitara.widget.calendar.SmartisanCalendarPopupDialog(
                activity, millis -> set[0] = millis, start.getTimeInMillis(), start.getTimeInMillis() - 86400000L * 60,
                start.getTimeInMillis() + 86400000L * 60);
        popup.setAnchorView(anchor);
        popup.showCenter();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        // The panel is read through the mMenuPanelView field, and the week rows, time picker and
        // confirm button are all found inside it.
        View panel = popup.mMenuPanelView;
        android.view.ViewGroup weeks = (android.view.ViewGroup) panel.findViewById(R.id.linearlayout_list);
        TextView day12 = findCell(weeks, "12");
        // Tapping the 12th sets the date, and the picker set next supplies hour and minute, so the
        // result is day 12 at 18:30.
        day12.performClick();
        mitara.widget.SmartisanTimePicker picker = panel.findViewById(R.id.time_picker);
        picker.setCurrentHour(18);
        picker.setCurrentMinute(30);
        // Confirm hands the combined time to the listener and closes the popup.
        panel.findViewById(R.id.confirm).performClick();
        java.util.Calendar got = java.util.Calendar.getInstance();
        got.setTimeInMillis(set[0]);
        assertEquals(List.of(2030, 4, 12, 18, 30), List.of(got.get(java.util.Calendar.YEAR), got.get(java.util.Calendar.MONTH),
                got.get(java.util.Calendar.DAY_OF_MONTH), got.get(java.util.Calendar.HOUR_OF_DAY), got.get(java.util.Calendar.MINUTE)));
        assertFalse(popup.isShowing());
    }

    /**
     * Depth-first search for an enabled TextView whose text equals text and whose color is
     * Color.DKGRAY; cells with the same number that are disabled or in another color are skipped,
     * and null means no match.
     */
    private static TextView findCell(android.view.ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isEnabled()
                    && ((TextView) v).getCurrentTextColor() == android.graphics.Color.DKGRAY) {
                return (TextView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                TextView t = findCell((android.view.ViewGroup) v, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void listPopupShowsUnderAnchorAndReportsItem() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        SmartisanListPopupMenuCompat popup = new SmartisanListPopupMenuCompat(activity);
        List<Integer> clicked = new ArrayList<>();
        popup.setAdapter(new BaseAdapter() {
            public int getCount() { return 2; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View v, android.view.ViewGroup p) {
                TextView t = new TextView(activity);
                t.setText("item " + i);
                return t;
            }
        });
        // The listener dismisses the popup itself, which is why the popup is closed after the
        // click.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            clicked.add(position);
            popup.dismiss();
        });
        popup.setMenuListTitle("Move to");
        popup.setMenuListTitleVisible(true);
        popup.setAnchorView(anchor);
        // show is called with all five arguments 0, after the anchor has been set above.
        popup.show(0, 0, 0, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        // Clicks position 1 with id 1 and a null view, so the listener has to rely on the
        // position.
        popup.getListView().performItemClick(null, 1, 1);
        assertEquals(List.of(1), clicked);
        assertFalse(popup.isShowing());
    }
}

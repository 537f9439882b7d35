/*
 * Tests library controls and system helpers against the OS resource package, using one resumed
 * plain Activity per test. Pickers and dialogs are driven through their buttons and checked for
 * the values they report. Library views are created by reflection and measured to show that their
 * resources inflate. System services are replaced before use: voice commands through a
 * ShadowServiceManager binder stub, tracking through a bound service stub, and lock settings
 * through a map-backed stub. A time-zone test swaps the JVM default zone and restores it in a
 * finally block so later tests see the usual zone.
 */
package mitara.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.mitara.internal.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Library controls for other programs, on the OS resource package (0x02) the host loads. */
@RunWith(RobolectricTestRunner.class)
public class OsLibraryWidgetsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void datePickerDialogReportsDateOnDoneOnly() {
        List<String> picked = new ArrayList<>();
        // The listener records each reported date as "y-m-d", so the assertion shows exactly what
        // was passed on.
        SmartisanDatePickerDialog dialog = new SmartisanDatePickerDialog(activity,
                (view, y, m, d) -> picked.add(y + "-" + m + "-" + d), 2024, 1, 29);
        dialog.show();
        // The right-hand button is the Done button, as its text check confirms.
        TextView done = (TextView) dialog.findViewById(R.id.btn_cancel_right);
        assertEquals("Done", done.getText().toString());
        // The date is changed after the dialog opens, so Done must report the changed date and not
        // the one the dialog was built with.
        dialog.getDatePicker().updateDate(2023, 1, 28);
        done.performClick();
        // Exactly one entry is expected, and the dialog must have closed.
        assertEquals(List.of("2023-1-28"), picked);
        assertFalse(dialog.isShowing());

        // This dialog is dismissed with its left button, which must not call the listener, so the
        // list keeps its single entry.
        SmartisanDatePickerDialog cancelled = new SmartisanDatePickerDialog(activity,
                (view, y, m, d) -> picked.add("cancel"), 2024, 0, 1);
        cancelled.show();
        cancelled.findViewById(R.id.btn_cancel_left).performClick();
        assertEquals(1, picked.size());
    }

    @Test
    public void birthdayPickerKeepsFebruary29WithoutYear() {
        SmartisanDatePicker picker = new SmartisanDatePicker(activity);
        // With the no-year marker, day 29 of month 1 has to survive in birthday mode, and the year
        // must read as unset.
        picker.init(SmartisanDatePicker.DatePickerType.BIRTHDAY, SmartisanDatePicker.NO_YEAR, 1, 29, null);
        assertTrue(SmartisanDatePicker.seemsUnsetYear(picker.getYear(), SmartisanDatePicker.DatePickerType.BIRTHDAY));
        assertEquals(29, picker.getDayOfMonth());
        // With the real year 2023 in event mode, the same day 29 is clamped to 28.
        picker.init(SmartisanDatePicker.DatePickerType.EVENT, 2023, 1, 29, null);
        assertEquals(28, picker.getDayOfMonth());
    }

    @Test
    public void libraryViewsInflateTheirResources() throws Exception {
        // A FrameLayout set as content attaches each created view to the activity's window.
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        activity.setContentView(root);
        for (String name : new String[] {"mitara.widget.SearchBar", "mitara.widget.QuickBar",
                "mitara.widget.SnackbarWithButton", "mitara.widget.SmartisanComboTitleBar", "mitara.widget.ButtonGroup",
                "mitara.widget.SmartisanBlankView", "mitara.widget.letters.LettersBar", "mitara.widget.SearchBarListView",
                "mitara.widget.calendar.CalendarView", "mitara.tablet.navigationlist.NavigationListView",
                "smartisan.widget.SmartisanComboTitleBar", "smartisan.widget.tabswitcher.TabSwitcher",
                "smartisan.widget.CircleProgressView", "smartisan.widget.calendar.CalendarView"}) {
            // Each class is built through its (Context, AttributeSet) constructor with null
            // attributes, so only its default styles and inflated layout apply.
            View v = (View) Class.forName(name).getConstructor(android.content.Context.class, android.util.AttributeSet.class)
                    .newInstance(activity, null);
            root.removeAllViews();
            root.addView(v);
            // The width is fixed at 480 and the height is capped at 800. Layout then uses the
            // measured height, and a width above 0 shows the view was measured and placed.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 480, root.getMeasuredHeight());
            assertTrue(name, v.getWidth() > 0);
        }
    }

    @Test
    public void buttonGroupShowsOnlyTheButtonsOfTheNewCount() {
        smartisan.widget.ButtonGroup group = new smartisan.widget.ButtonGroup(activity);
        // After asking for 2 buttons, the container must hold exactly 2 children.
        group.setButtonCount(2, true);
        android.view.ViewGroup row = group.findViewById(smartisan.widget.R.id.ll_group_button_container);
        assertEquals(2, row.getChildCount());
    }

    @Test
    public void bothDateTimePickersKeepTheDayAfterASpringForward() {
        // The current default zone is saved so it can be restored in the finally block.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // New York's spring-forward change falls between March 9 and March 12, which is the gap
        // the second check spans.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            java.util.Calendar c = java.util.Calendar.getInstance();
            // clear() zeroes the seconds and milliseconds, so the times compare exactly.
            c.clear();
            c.set(2024, java.util.Calendar.MARCH, 1, 9, 30);
            long min = c.getTimeInMillis();
            c.set(2024, java.util.Calendar.MARCH, 20, 9, 30);
            List<Long> picked = new ArrayList<>();
            // The minimum is March 1 at 09:30 and the value is March 20 at 09:30.
            SmartisanDateTimePickerDialog dialog = new SmartisanDateTimePickerDialog(activity, picked::add,
                    c.getTimeInMillis(), min, 0);
            dialog.show();
            // Pressing Done without changing anything must report the initial millisecond value
            // once.
            dialog.findViewById(R.id.btn_cancel_right).performClick();
            assertEquals(List.of(c.getTimeInMillis()), picked);

            c.set(2024, java.util.Calendar.MARCH, 9, 10, 0);
            min = c.getTimeInMillis();
            c.set(2024, java.util.Calendar.MARCH, 12, 10, 0);
            smartisan.widget.SmartisanDateTimePicker picker = new smartisan.widget.SmartisanDateTimePicker(activity);
            // The picker is given a minimum before the clock change and a value after it, and the
            // day must still read as 12.
            picker.init(c.getTimeInMillis(), min, 0, null);
            c.setTimeInMillis(picker.getCurrentMills());
            assertEquals(12, c.get(java.util.Calendar.DAY_OF_MONTH));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void voiceCommandManagerRegistersWithTheServiceStartsAndReportsARefusedStart() {
        List<String> calls = new ArrayList<>();
        // A one-element array lets the stub's methods see the test switching the busy flag.
        boolean[] busy = {false};
        // The stub is registered under "smt_pcm" before initialize() so the manager binds to it.
        org.robolectric.shadows.ShadowServiceManager.addBinderService("smt_pcm", android.pc.ISmtPCManager.class,
                new android.pc.ISmtPCManager() {
            // Each registration is recorded, with whether a callback was passed.
            public void registerCallback(String pkg, android.voice.ISmtVoiceCommandCallback cb) { calls.add("register " + (cb != null)); }
            public boolean isRecognizing() { return busy[0]; }
            public boolean startRecongnize(String pkg, android.voice.ISmtVoiceCommandCallback cb, int mode) { return true; }
            public void stopRecongnize(boolean cancel) { }
            public android.os.IBinder asBinder() { return null; }
        });
        android.app.VoiceCommandCallback listener = new android.app.VoiceCommandCallback() {
            public void onError(int errorCode) { calls.add("error " + errorCode); }
            public void onRecordStart() { }
            public void onRecordEnd(boolean success) { }
        };
        android.app.VoiceCommandManager manager = new android.app.VoiceCommandManager();
        manager.initialize(activity);
        // Registration runs through the main looper, so it is idled before the first start.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(manager.startRecognize(listener, 0, false));
        // With the service reporting that it is recognizing, the next start must be refused.
        busy[0] = true;
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(manager.startRecognize(listener, 0, false));
        // The refusal's error reaches the listener through the main looper, so it is idled before
        // the calls are checked.
        ShadowLooper.idleMainLooper();
        // Exactly one registration with a callback and one error with code 10001 are expected, in
        // that order.
        assertEquals(List.of("register true", "error 10001"), calls);
    }

    @Test
    public void trackerAgentSendsABatchOfTenLoggedEventsToTheTrackerService() {
        List<String> sent = new ArrayList<>();
        // Binding an intent with this action and package resolves to the stub service, which
        // records each uploaded bundle's event id.
        org.robolectric.Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent("action_get_tracker_service").setPackage("com.mitara.tracker"),
                new android.content.ComponentName("com.mitara.tracker", "Tracker"), new mitara.app.tracker.ITrackerService.Stub() {
            public void upload(android.os.Bundle[] bundles) { for (android.os.Bundle b : bundles) sent.add(b.getString("event_id")); }
            public android.os.IBinder asBinder() { return this; }
        });
        // Ten identical events are logged before the looper runs.
        for (int i = 0; i < 10; i++) {
            mitara.app.tracker.TrackerAgent.getInstance().logEvent("A320027", "{\"type\":\"0\"}");
        }
        ShadowLooper.idleMainLooper();
        // After idling, the ten event ids must have been uploaded, in order.
        assertEquals(java.util.Collections.nCopies(10, "A320027"), sent);
    }

    @Test
    public void sourceChipsShowTheAddedWordAtTheInsertPoint() {
        // Chip data must be set up before a source-content view is created.
        mitara.widget.candidate.CandidateChipUtils.initChipUtilsData(activity);
        mitara.widget.candidate.SrcCandidateContent src = new mitara.widget.candidate.SrcCandidateContent(activity);
        // "abcd" becomes chips, and the insert point is set to 2, between "ab" and "cd".
        src.generateWords("abcd");
        src.mCurrSelectPoint = 2;
        // Adding "xy" at 2 must put it in the middle, so the chip texts joined in order read "ab"
        // + "xy" + "cd".
        src.addChip("xy", 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < src.getChildCount(); i++) {
            shown.append(((mitara.widget.candidate.CandChipTextView) src.getChildAt(i)).getText());
        }
        assertEquals("abxycd", shown.toString());
    }

    @Test
    public void appLockKeypadChecksFourDigitsAndCountsFailures() {
        // Values are kept in a map, and getLong falls back to the default when a key is missing.
        java.util.Map<String, Long> stored = new java.util.HashMap<>();
        org.robolectric.shadows.ShadowServiceManager.addBinderService("lock_settings",
                com.android.internal.widget.ILockSettings.class, new com.android.internal.widget.ILockSettings.Default() {
            @Override public long getLong(String key, long def, int user) { return stored.getOrDefault(key, def); }
            @Override public void setLong(String key, long value, int user) { stored.put(key, value); }
        });
        // The keypad layout is inflated and cast to AppLockView, then set as the content.
        AppLockView lock = (AppLockView) android.view.LayoutInflater.from(activity)
                .inflate(R.layout.pin_keyboard_password_layout, null);
        activity.setContentView(lock);
        List<String> checked = new ArrayList<>();
        lock.setCheckPassWordCallBack(new AppLockView.CheckPassWordCallBack() {
            public void onPasswordCheck(String password) { checked.add(password); }
            public void onClickForgotBtn() { }
            public void onCancel() { checked.add("cancel"); }
            public void onFingerprintUnLock() { }
        });
        // onResume sets the prompt and takes the wake lock that is checked below.
        lock.onResume();
        TextView header = (TextView) lock.findViewById(R.id.headerText);
        assertEquals("Enter password", header.getText().toString());
        // The digits 1, 9, 0 and 4 are clicked in order, and the callback must fire once, after
        // the fourth digit, with "1904".
        for (int id : new int[] {R.id.easy_password_keyboard_1, R.id.easy_password_keyboard_9,
                R.id.easy_password_keyboard_0, R.id.easy_password_keyboard_4}) {
            lock.findViewById(id).performClick();
        }
        assertEquals(List.of("1904"), checked);
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // One failure must change the prompt and store a failure count of 1 under the lockout key.
        lock.onPasswordFailed();
        assertEquals("Wrong password", header.getText().toString());
        assertEquals(Long.valueOf(1), stored.get("lockapp.lockoutattemptfailedtimes_applockview"));
        // onPause must release the wake lock taken on resume.
        lock.onPause();
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aLeftSwipeOnTheCalendarShowsTheNextMonth() {
        mitara.widget.calendar.CalendarView calendar = new mitara.widget.calendar.CalendarView(activity, null);
        activity.setContentView(calendar);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2024, java.util.Calendar.MARCH, 15);
        // The calendar starts on March 15, 2024, before any swipe.
        calendar.initTimes(c.getTimeInMillis());
        ShadowLooper.idleMainLooper();
        android.widget.ViewSwitcher switcher = (android.widget.ViewSwitcher) calendar.findViewById(R.id.main_switcher);
        int shown = switcher.getDisplayedChild();
        long t = android.os.SystemClock.uptimeMillis();
        // Three touch events trace a left swipe over 40 ms, from x 400 to x 100, with y drifting
        // from 100 to 104.
        switcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0));
        switcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 250, 102, 0));
        switcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, 104, 0));
        // Two seconds of looper time let the switch animation finish before the displayed child is
        // compared.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shown != switcher.getDisplayedChild());
    }
}

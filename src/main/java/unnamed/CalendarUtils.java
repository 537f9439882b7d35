/*
 * Date helpers built on android.text.format.Time and Calendar: locale-based week start, week
 * numbering from Julian days, range checks bounded by 1970 and 2037/2038, and month-step limits.
 * HomeTimezoneStore keeps the home timezone in static fields shared by every instance; the first
 * getTimezone call loads them from shared preferences and starts an asynchronous query of the
 * calendar provider's cache. When that query completes, the fields are updated, changes are
 * written back to preferences, and callbacks queued during loading are run. Callers always get the
 * currently stored value at once.
 */
package unnamed;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.File;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;

public class CalendarUtils {
    private static final String bgPath;
    private static AssetManager assetManager = null;
    /**
     * Relative asset folder; the static block further down builds the bg, ring and flip paths from
     * it.
     */
    private static final String calendarDir = "calendar" + File.separator;
    private static final String flipPath;
    private static final String ringPath;

    /**
     * Caches the home timezone setting and refreshes it once from the calendar provider's cache.
     */
    public static class HomeTimezoneStore {
        public static final String[] projection = new String[]{"key", "value"};
        private static TimezoneQueryHandler queryHandler = null;
        /**
         * True means the next getTimezone call must load preferences and start a query; a failed
         * query sets it back to true so a later call retries.
         */
        private static volatile boolean initPending = true;
        /**
         * True only while a query is in flight; getTimezone queues callbacks only in this state.
         */
        private static volatile boolean loading = false;
        private static volatile boolean homeTzEnabled = false;
        private static volatile String homeTzId = Time.getCurrentTimezone();
        private static final String[] typeKeys = new String[]{"timezoneType"};
        private static final String[] instanceKeys = new String[]{"timezoneInstances"};
        private static StringBuilder sbBuilder = new StringBuilder(50);
        private static Formatter formatter = new Formatter(sbBuilder, Locale.getDefault());
        /**
         * Every read and write of the shared state happens under this set's lock. Being a HashSet,
         * the same Runnable passed twice while loading runs once.
         */
        private static HashSet<Runnable> pendingCallbacks = new HashSet<>();
        private final String prefsName;
        private static int generation = 1;

        /**
         * Inner class, so it reads prefsName from the store that created it; because queryHandler
         * is static and built once, later stores reuse the first store's prefsName.
         */
        private class TimezoneQueryHandler extends AsyncQueryHandler {
            public TimezoneQueryHandler(ContentResolver contentResolver) {
                super(contentResolver);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                SharedPreferences prefs;
                synchronized (pendingCallbacks) {
                    // A null cursor means the query failed: queued callbacks stay queued, and the
                    // next getTimezone call starts a new query and adds its own callback.
                    if (cursor == null) {
                        loading = false;
                        initPending = true;
                        return;
                    }
                    boolean refreshed = false;
                    int keyColumn = cursor.getColumnIndexOrThrow("key");
                    int valueColumn = cursor.getColumnIndexOrThrow("value");
                    while (cursor.moveToNext()) {
                        String key = cursor.getString(keyColumn);
                        String value = cursor.getString(valueColumn);
                        if (TextUtils.equals(key, "timezoneType")) {
                            // Any type other than "auto", including a null value, turns the home
                            // timezone on.
                            boolean enabled = !TextUtils.equals(value, "auto");
                            if (enabled != homeTzEnabled) {
                                homeTzEnabled = enabled;
                                refreshed = true;
                            }
                        } else if (TextUtils.equals(key, "timezoneInstancesPrevious") && !TextUtils.isEmpty(value) && !TextUtils.equals(homeTzId, value)) {
                            homeTzId = value;
                            refreshed = true;
                        }
                    }
                    cursor.close();
                    // Preferences are written only when a value changed, and both keys are written
                    // together so they stay consistent.
                    if (refreshed) {
                        prefs = CalendarUtils.getPrefs((Context) cookie, prefsName);
                        CalendarUtils.putBooleanPref(prefs, "preferences_home_tz_enabled", homeTzEnabled);
                        CalendarUtils.putStringPref(prefs, "preferences_home_tz", homeTzId);
                    }
                    loading = false;
                    // Callbacks run on the handler's thread while the lock is held; a callback
                    // that calls getTimezone re-enters the reentrant lock, finds loading false and
                    // initPending false, and gets the fresh value without being queued.
                    for (Runnable runnable : pendingCallbacks) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                    pendingCallbacks.clear();
                }
            }
        }

        public HomeTimezoneStore(String prefsName) {
            this.prefsName = prefsName;
        }

        /**
         * Returns the home id when enabled, otherwise the device's current zone. A callback is
         * kept only while a query is running, so calls made after loading finishes get their
         * answer solely from the return value.
         */
        public String getTimezone(Context context, Runnable runnable) {
            SharedPreferences prefs;
            synchronized (pendingCallbacks) {
                if (initPending) {
                    loading = true;
                    initPending = false;
                    prefs = CalendarUtils.getPrefs(context, prefsName);
                    homeTzEnabled = prefs.getBoolean("preferences_home_tz_enabled", false);
                    homeTzId = prefs.getString("preferences_home_tz", Time.getCurrentTimezone());
                    // Created once and kept statically, bound to the first caller's content
                    // resolver.
                    if (queryHandler == null) {
                        queryHandler = new TimezoneQueryHandler(context.getContentResolver());
                    }
                    // The context travels as the cookie so onQueryComplete can open the same
                    // preferences file.
                    queryHandler.startQuery(0, context, CalendarContract.CalendarCache.URI, projection, null, null, null);
                }
                if (loading) {
                    pendingCallbacks.add(runnable);
                }
            }
            return homeTzEnabled ? homeTzId : Time.getCurrentTimezone();
        }
    }

    static {
        bgPath = calendarDir + "bg.png";
        ringPath = calendarDir + "ring.png";
        flipPath = calendarDir + "flip.png";
    }

    public static long getMaxTime() {
        Time time = new Time();
        // Midnight local time on 31 December 2037 (month is zero-based), normalized ignoring DST.
        time.set(31, 11, 2037);
        return time.normalize(true);
    }

    /**
     * Steps back 0 to 6 days to the latest day whose weekDay equals firstDay (0 = Sunday). E.g.
     * Wednesday (3) with firstDay 1 gives diff 2, back to Monday; Sunday (0) with firstDay 1 gives
     * -1 + 7 = 6, back to the previous Monday, with normalize handling month or year rollover.
     */
    public static void moveToWeekStart(Time time, int firstDay) {
        int diff = time.weekDay - firstDay;
        if (diff != 0) {
            if (diff < 0) {
                diff += 7;
            }
            time.monthDay -= diff;
            time.normalize(true);
        }
    }

    public static int toJulianDay(Time time) {
        return Time.getJulianDay(time.toMillis(false), time.gmtoff);
    }

    public static int getWeekStartDay(Context context) {
        // Returns Calendar-style numbering (1 = SUNDAY, 2 = MONDAY), which applyWeekStart passes
        // to Calendar.setFirstDayOfWeek.
        return getLocaleRegion(context) == 1 ? 1 : 2;
    }

    public static int getAltWeekStartDay(Context context) {
        // The same choice in Time's weekday numbering, where Sunday is 0 and Monday is 1.
        return getLocaleRegion(context) == 1 ? 0 : 1;
    }

    public static int getLocaleRegion(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Region 1 covers only US and ID country codes; every other country, including an empty
        // one, gives 2.
        return (Locale.US.getCountry().equals(locale.getCountry()) || "ID".equals(locale.getCountry())) ? 1 : 2;
    }

    /**
     * 2440588 is the Julian day of 1 January 1970, a Thursday; subtracting the offset moves back
     * to the first week-start day on or before it. With firstDayOfWeek 1 (Monday) the offset is 3,
     * so week 0 begins at 2440585 and Julian day 2440592 is week 1; with Saturday (6) the offset
     * is -2 + 7 = 5.
     */
    public static int getWeekNumber(int julianDay, int firstDayOfWeek) {
        int offset = 4 - firstDayOfWeek;
        if (offset < 0) {
            offset += 7;
        }
        return (julianDay - (2440588 - offset)) / 7;
    }

    public static boolean isInSupportedRange(long millis) {
        Time time = new Time();
        time.set(1, 0, 1970);
        // Both bounds are local midnight on 1 January and are rebuilt on every call; the check
        // includes both ends.
        long normalize = time.normalize(true);
        Time endTime = new Time();
        endTime.set(1, 0, 2038);
        return millis <= endTime.normalize(true) && millis >= normalize;
    }

    public static boolean isSameDay(Time first, Time second) {
        boolean same = false;
        if (!(first == null || second == null)) {
            if (first.year == second.year && first.month == second.month && first.monthDay == second.monthDay) {
                same = true;
            }
            return same;
        }
        return false;
    }

    public static int getDayDifference(Time time, Time other) {
        // Positive when time falls on a later day than other; both Julian days use time's gmtoff.
        return Time.getJulianDay(time.toMillis(false), time.gmtoff) - Time.getJulianDay(other.toMillis(false), time.gmtoff);
    }

    public static boolean isDayBetween(Time start, Time day, Time end) {
        // Inclusive: a day equal to start or end counts as between, since only a start after the
        // day or an end before it rejects.
        if (getDayDifference(start, day) > 0 || getDayDifference(end, day) < 0) {
            return false;
        }
        return true;
    }

    public static void applyWeekStart(Context context, Calendar... calendars) {
        int weekStartDay = getWeekStartDay(context);
        for (Calendar calendar : calendars) {
            calendar.setFirstDayOfWeek(weekStartDay);
            // Minimal days 4 gives ISO-style first weeks; clearing WEEK_OF_YEAR unsets that field
            // so it is not taken from the earlier setting.
            calendar.setMinimalDaysInFirstWeek(4);
            calendar.clear(Calendar.WEEK_OF_YEAR);
        }
    }

    /**
     * Steps one month in a default Calendar and checks only the year: December 2037 forward lands
     * in 2038 and is refused, January 1970 back lands in 1969 and is refused.
     */
    public static boolean canShiftMonth(Time time, boolean forward) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time.toMillis(true));
        if (forward) {
            instance.add(Calendar.MONTH, 1);
            if (instance.get(Calendar.YEAR) > 2037) {
                return false;
            }
            return true;
        }
        instance.add(Calendar.MONTH, -1);
        if (instance.get(Calendar.YEAR) < 1970) {
            return false;
        }
        return true;
    }

    /**
     * Single store for the calendar preferences file, shared by every getHomeTimezone caller.
     */
    private static final HomeTimezoneStore sPrefs = new HomeTimezoneStore("com.android.calendar_preferences");

    public static String getHomeTimezone(Context context, Runnable runnable) {
        return sPrefs.getTimezone(context, runnable);
    }

    private static void putStringPref(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    private static void putBooleanPref(SharedPreferences sharedPreferences, String key, boolean value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Julian day of the start of the given week index.
    public static int weekToJulianDay(int week) {
        // Inverse of getWeekNumber only when the week starts on Monday (firstDayOfWeek 1): 2440585
        // is that week-0 base, so week 1 gives 2440592.
        return (week * 7) + 2440585;
    }
}

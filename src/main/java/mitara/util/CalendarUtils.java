/*
 * Calendar helpers for week and Julian-day arithmetic, locale-based week start, a 1970 to 2037
 * supported range and a cached home time zone. The nested cache keeps static state guarded by one
 * lock. The first lookup reads saved preferences, starts an asynchronous query of the calendar
 * cache provider and returns the saved value at once. Runnables passed in meanwhile queue until
 * the query completes; changes are then saved and the queue is run and emptied. A null result
 * marks the cache so the next lookup queries again.
 */
package mitara.util;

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
import java.util.Iterator;
import java.util.Locale;

public class CalendarUtils {
    /**
     * Shared cache bound to the calendar preferences file; getHomeTimeZone goes through it.
     */
    private static final TimeZoneCache timeZoneCache;
    private static AssetManager assetManager;
    private static final String backgroundImagePath;
    private static final String calendarDir;
    private static final String flipImagePath;
    private static final String ringImagePath;

    public static class TimeZoneCache {
        public static final String[] columns;
        private static final String[] instanceKeys;
        private static Formatter sFormatter;
        private static StringBuilder sZoneStringBuilder;
        /**
         * Callbacks waiting on the running query. This set is also the lock for all of the cache's
         * static state, and because it is a set, a runnable queued twice runs once.
         */
        private static HashSet<Runnable> sRunnables;
        /**
         * Created once and then kept. As an inner class it stays tied to the cache instance that
         * created it, and onQueryComplete uses that instance's prefsName.
         */
        private static TimeZoneQueryHandler sTimeZoneQueryHandler;
        private static final String[] typeKeys;
        private final String prefsName;
        private static volatile String sHomeTimeZone;
        private static volatile boolean sHomeTzEnabled;
        private final static int TOKEN_QUERY = 1;
        /**
         * sLoading is true while a query is in flight. sNeedFresh asks the next getTimeZone to
         * reload and query, and it starts true so the first call queries.
         */
        private static volatile boolean sLoading;
        private static volatile boolean sNeedFresh;

        private class TimeZoneQueryHandler extends AsyncQueryHandler {
            public TimeZoneQueryHandler(ContentResolver resolver) {
                super(resolver);
            }

            /**
             * Runs on the thread whose looper created the handler. A timezoneType row with any
             * value but auto turns the home zone on, and a non-empty timezoneInstancesPrevious
             * value becomes the home zone id. Other keys are ignored.
             */
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                synchronized (TimeZoneCache.sRunnables) {
                    // Becomes 1 when any cached value changed, so preferences are written only on
                    // change.
                    int dirty = 0;
                    if (cursor != null) {
                        int keyColumn = cursor.getColumnIndexOrThrow("key");
                        int valueColumn = cursor.getColumnIndexOrThrow("value");
                        while (true) {
                            if (!cursor.moveToNext()) {
                                break;
                            }
                            String key = cursor.getString(keyColumn);
                            String value = cursor.getString(valueColumn);
                            if (TextUtils.equals(key, "timezoneType")) {
                                boolean ena = !TextUtils.equals(value, "auto");
                                if (ena != TimeZoneCache.sHomeTzEnabled) {
                                    TimeZoneCache.sHomeTzEnabled = ena;
                                    dirty = 1;
                                }
                            } else if (TextUtils.equals(key, "timezoneInstancesPrevious")) {
                                if (!TextUtils.isEmpty(value)) {
                                    if (!TextUtils.equals(TimeZoneCache.sHomeTimeZone, value)) {
                                        TimeZoneCache.sHomeTimeZone = value;
                                        dirty = 1;
                                    }
                                }
                            }
                        }
                        cursor.close();
                        if (dirty != 0) {
                            // cookie is the Context passed to startQuery. Both values are written
                            // whenever either one changed.
                            SharedPreferences prefs = CalendarUtils.getPreferences((Context) cookie, TimeZoneCache.this.prefsName);
                            CalendarUtils.putBooleanPref(prefs, "preferences_home_tz_enabled", TimeZoneCache.sHomeTzEnabled);
                            CalendarUtils.putStringPref(prefs, "preferences_home_tz", TimeZoneCache.sHomeTimeZone);
                        }
                        // Loading ends before the callbacks run, so a callback that calls
                        // getTimeZone gets the new value and is not added to the set being
                        // iterated.
                        TimeZoneCache.sLoading = false;
                        Iterator it = TimeZoneCache.sRunnables.iterator();
                        while (it.hasNext()) {
                            Runnable r = (Runnable) it.next();
                            // The set accepts null, so a null runnable can be queued; it is
                            // skipped here.
                            if (r != null) {
                                r.run();
                            }
                        }
                        TimeZoneCache.sRunnables.clear();
                    } else {
                        // With no cursor the callbacks stay queued, and sNeedFresh makes the next
                        // getTimeZone start a new query whose completion runs them.
                        TimeZoneCache.sLoading = false;
                        TimeZoneCache.sNeedFresh = true;
                    }
                }
            }
        }

        static {
            typeKeys = new String[]{"timezoneType"};
            instanceKeys = new String[]{"timezoneInstances"};
            columns = new String[]{"key", "value"};
            sZoneStringBuilder = new StringBuilder(50);
            sFormatter = new Formatter(sZoneStringBuilder, Locale.getDefault());
            sNeedFresh = true;
            sLoading = false;
            sHomeTzEnabled = false;
            sHomeTimeZone = Time.getCurrentTimezone();
            sRunnables = new HashSet();
        }

        public TimeZoneCache(String prefsName) {
            this.prefsName = prefsName;
        }

        /**
         * Returns at once from the cached values, which may still be the saved preferences while a
         * query runs. workerThread is queued only while loading, so a caller arriving after
         * completion gets no callback.
         */
        public String getTimeZone(Context context, Runnable workerThread) {
            synchronized (sRunnables) {
                if (sNeedFresh) {
                    sLoading = true;
                    sNeedFresh = false;
                    // Preferences supply the values until the provider answers. The defaults are
                    // disabled and the device's current zone.
                    SharedPreferences prefs = CalendarUtils.getPreferences(context, this.prefsName);
                    sHomeTzEnabled = prefs.getBoolean("preferences_home_tz_enabled", false);
                    sHomeTimeZone = prefs.getString("preferences_home_tz", Time.getCurrentTimezone());
                    if (sTimeZoneQueryHandler == null) {
                        sTimeZoneQueryHandler = new TimeZoneQueryHandler(context.getContentResolver());
                    }
                    // Token 0 with the context as cookie; with no selection, every cache row is
                    // returned.
                    sTimeZoneQueryHandler.startQuery(0, context, CalendarContract.CalendarCache.URI, columns, null, null, null);
                }
                if (sLoading) {
                    sRunnables.add(workerThread);
                }
            }
            // Read outside the lock; the volatile fields make the latest written values visible.
            return sHomeTzEnabled ? sHomeTimeZone : Time.getCurrentTimezone();
        }
    }

    static {
        timeZoneCache = new TimeZoneCache("com.android.calendar_preferences");
        assetManager = null;
        // Asset paths are built under a calendar directory with the platform separator, for
        // example calendar/bg.png.
        calendarDir = "calendar" + File.separator;
        backgroundImagePath = calendarDir + "bg.png";
        ringImagePath = calendarDir + "ring.png";
        flipImagePath = calendarDir + "flip.png";
    }

    /**
     * Each week adds 7 days to a fixed base: week 0 is day 2440585 and week 1 is 2440592.
     */
    public static int weekToJulianDay(int week) {
        return (2440585 + (week * 7));
    }

    /**
     * Inverse of weekToJulianDay for a given first day of the week. With firstDayOfWeek 1, day is
     * 3, the base becomes 2440585 and day 2440592 gives week 1. Integer division truncates toward
     * zero, so a few days before the base also give week 0.
     */
    public static int julianDayToWeek(int julianDay, int firstDayOfWeek) {
        int day = 4 - firstDayOfWeek;
        // firstDayOfWeek above 4 makes day negative; adding 7 keeps day in 0 to 6 for inputs 1 to
        // 7.
        if (day < 0) {
            day += 7;
        }
        return (julianDay - (2440588 - day)) / 7;
    }

    /**
     * Returns a Calendar day constant: 1 (Sunday) for week-start type 1, otherwise 2 (Monday).
     */
    public static int getFirstDayOfWeek(Context context) {
        if (getWeekStartType(context) == 1) {
            return 1;
        }
        return 2;
    }

    public static int getJulianDay(Time time) {
        return Time.getJulianDay(time.toMillis(false), time.gmtoff);
    }

    /**
     * Midnight local time on 31 December 2037; Time months count from 0, so 11 is December.
     */
    public static long getLatestSupportedMillis() {
        Time time = new Time();
        time.set(31, 11, 2037);
        return time.normalize(true);
    }

    public static String getHomeTimeZone(Context context, Runnable r) {
        return timeZoneCache.getTimeZone(context, r);
    }

    /**
     * Applies the locale's week start to each calendar and requires week 1 to hold at least four
     * days of the new year. Clearing WEEK_OF_YEAR drops any stale week field. An empty argument
     * list does nothing.
     */
    public static void configureCalendars(Context context, Calendar... calendars) {
        int firstDayOfWeek = getFirstDayOfWeek(context);
        int i = 0;
        int count = calendars.length;
        while (i < count) {
            Calendar calendar = calendars[i];
            calendar.setFirstDayOfWeek(firstDayOfWeek);
            calendar.setMinimalDaysInFirstWeek(4);
            calendar.clear(Calendar.WEEK_OF_YEAR);
            i++;
        }
    }

    /**
     * Moves time back to the most recent targetWeekDay, or leaves it unchanged if it is already
     * that day. For example, weekDay 3 with target 1 goes back two days, and weekDay 0 with target
     * 1 gives -1, made 6. weekDay must already be valid.
     */
    public static void moveToWeekStart(Time time, int targetWeekDay) {
        int deltaDays = time.weekDay - targetWeekDay;
        if (deltaDays != 0) {
            if (deltaDays < 0) {
                deltaDays += 7;
            }
            time.monthDay -= deltaDays;
            // normalize rolls a monthDay below 1 into the earlier month and recomputes weekDay.
            time.normalize(true);
        }
    }

    /**
     * Inclusive range from midnight on 1 January 1970 to midnight on 1 January 2038, in the
     * default zone. Any later time on 1 January 2038 is out of range.
     */
    public static boolean isWithinSupportedRange(long timeMillis) {
        Time time = new Time();
        time.set(1, 0, 1970);
        long earliestFrom1970 = time.normalize(true);
        Time time1 = new Time();
        time1.set(1, 0, 2038);
        long latestFrom2038 = time1.normalize(true);
        return timeMillis >= earliestFrom1970 && timeMillis <= latestFrom2038;
    }

    /**
     * Compares date fields only, and null for either argument gives false.
     */
    public static boolean isSameDay(Time time1, Time time2) {
        return time1 != null
                && time2 != null
                && time1.year == time2.year
                && time1.month == time2.month
                && time1.monthDay == time2.monthDay;
    }

    /**
     * True when time1 falls on or after time and on or before time2. For example, the 3rd, 5th and
     * 9th give -2 <= 0 and 4 >= 0, so the result is true.
     */
    public static boolean isDayInRange(Time time, Time time1, Time time2) {
        return daysBetween(time, time1) <= 0 && daysBetween(time2, time1) >= 0;
    }

    /**
     * Moving forward from December 2037 reaches 2038 and returns false; moving back from January
     * 1970 reaches 1969 and returns false.
     */
    public static boolean canMoveMonth(Time time, boolean isNext) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.toMillis(true));
        if (isNext) {
            calendar.add(Calendar.MONTH, 1);
            if (calendar.get(Calendar.YEAR) > 2037) {
                return false;
            }
        } else {
            calendar.add(Calendar.MONTH, -1);
            if (calendar.get(Calendar.YEAR) < 1970) {
                return false;
            }
        }
        return true;
    }

    public static int getWeekStartOffset(Context context) {
        if (getWeekStartType(context) == 1) {
            return 0;
        }
        return 1;
    }

    /**
     * Julian day of time1 minus that of time2, both counted with time1's gmtoff. A positive result
     * means time1 is later.
     */
    public static int daysBetween(Time time1, Time time2) {
        return Time.getJulianDay(time1.toMillis(false), time1.gmtoff) - Time.getJulianDay(time2.toMillis(false), time1.gmtoff);
    }

    private static SharedPreferences getPreferences(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the preferences in memory now and writes to disk in the background.
     */
    private static void putStringPref(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        ed.apply();
    }

    private static void putBooleanPref(SharedPreferences prefs, String key, boolean value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    /**
     * Type 1 when the locale's country is US or ID, and type 2 for any other country, including an
     * empty one.
     */
    public static int getWeekStartType(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (Locale.US.getCountry().equals(locale.getCountry()) || "ID".equals(locale.getCountry())) {
            return 1;
        }
        return 2;
    }
}

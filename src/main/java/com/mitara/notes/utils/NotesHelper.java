/*
 * Static helpers for the notes app, shared by its screens. They cover line-height caching, theme
 * drawables chosen from a stored background tag, dates formatted relative to today, parsing of the
 * inline image tags kept in note text, share intents, keyboard control, rich-text line slicing for
 * drag, and many SharedPreferences accessors. Date output flows formatDateTime →
 * formatRelativeDate/formatTime → formatDayOnly or formatMonthDay → formatDateRange →
 * formatDatePattern. Most preference accessors go through getNotesPrefs, which returns null until
 * the application context exists, so they check for null and fall back to a default. The only
 * mutable shared state is the lazily loaded sLineHeight, the date-format field and the two public
 * flags.
 */
package com.mitara.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.detail.AttInfoHelper;
import com.mitara.notes.rtf.DragItemInfo;
import com.mitara.notes.rtf.DragItemList;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.share.ShareChooserItems;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.v2.widget.ChooserDialog;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import unnamed.FileUriUtils;
import unnamed.AttInfo;
import unnamed.NoteRange;
import unnamed.NotesStorage;

/**
 * Every member is static, so callers use the class without an instance; apart from sLineHeight,
 * sDateFormat and the two flags it holds no state between calls.
 */
public class NotesHelper {
    /** True while a Weibo share screen (sFlagD) or the Weibo account screen (sInForeground) is started. */
    public static boolean sFlagD, sInForeground;
    /**
     * Base line height in pixels, read from resources on first use; 0 means not loaded yet, so a
     * resource that really resolves to 0 is read again on every call.
     */
    private static int sLineHeight;
    /**
     * Fixed English locale keeps digits and separators independent of the device language;
     * SimpleDateFormat keeps mutable parse state, so this shared instance must not be used from
     * several threads at once.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Overwrites the cache unconditionally, so calling it again after a configuration or density
     * change refreshes the value; getDimensionPixelSize rounds the dimension to whole pixels.
     */
    public static void loadLineHeight(Context context) {
        sLineHeight = context.getResources().getDimensionPixelSize(R.dimen.detail_notes_line_height);
    }

    /**
     * Applies the user's text-scale preference to the cached base height and truncates to int; for
     * example a base of 48 px with scale 1.25 gives 60 px.
     */
    public static int getScaledLineHeight(Context context) {
        if (sLineHeight == 0) {
            loadLineHeight(context);
        }
        return (int) (sLineHeight * NotesHelper.getTextScale());
    }

    /**
     * Same lazy load as getScaledLineHeight but returns the unscaled base height.
     */
    public static int getLineHeight(Context context) {
        if (sLineHeight == 0) {
            loadLineHeight(context);
        }
        return sLineHeight;
    }

    /**
     * Maps the four known background tags to header drawables; any other value falls through to
     * the default header. getItemBgRes and getFooterBgRes use the same tag set, so a new theme tag
     * must be added to all three.
     */
    public static int getHeaderBgRes() {
        String backgroundColorTag = getBackgroundColor();
        if ("light".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_light_header_bg;
        } else if ("default".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_header_bg;
        } else if ("dark".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_dark_header_bg;
        } else if ("darkest".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_darkest_header_bg;
        }
        return R.drawable.mixed_view_header_bg;
    }

    /**
     * Item drawable for the current background tag, with the same fallback rule as the header
     * variant.
     */
    public static int getItemBgRes() {
        String backgroundColorTag = getBackgroundColor();
        if ("light".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_light_item_bg;
        } else if ("default".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_item_bg;
        } else if ("dark".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_dark_item_bg;
        } else if ("darkest".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_darkest_item_bg;
        }
        return R.drawable.mixed_view_item_bg;
    }

    /**
     * Footer drawable for the current background tag; unknown tags use the default footer.
     */
    public static int getFooterBgRes() {
        String backgroundColorTag = getBackgroundColor();
        if ("light".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_light_footer_bg;
        } else if ("default".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_footer_bg;
        } else if ("dark".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_dark_footer_bg;
        } else if ("darkest".equals(backgroundColorTag)) {
            return R.drawable.mixed_view_darkest_footer_bg;
        }
        return R.drawable.mixed_view_footer_bg;
    }

    /**
     * Colours the status bar on Lollipop and later only; older versions are left untouched. The
     * translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or the
     * window ignores setStatusBarColor. The color argument is a colour resource id, resolved here.
     */
    public static void setStatusBarColor2(Activity activity, int color, boolean isLightMode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setSystemUiVisibility replaces all existing UI flags, so either light status-bar
            // icons or a plain stable layout is set, never both.
            int flag = isLightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        }
    }

    /**
     * Returns true when the DeviceUtils2 device check fails, and below API 17 where
     * Settings.Global does not exist. Otherwise it reads the global "one_hand_mode" setting,
     * treating a missing value as 1, and reports true only when the value is 1.
     */
    public static boolean isOneHandModeOff() {
        if (!DeviceUtils2.isSmartisanOrNotes()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(NotesApplication.getAppContext().getContentResolver(),
                    "one_hand_mode", 1) == 1;
        } else {
            return true;
        }
    }

    /**
     * When the DeviceUtils2 device check passes, uses a vendor contact action; otherwise a
     * standard insert into the raw-contacts directory type. The phone number extra is attached in
     * both cases, so the target screen opens pre-filled.
     */
    public static Intent newInsertContactIntent(String number) {
        Intent contactIntent = new Intent();
        if (DeviceUtils2.isSmartisanOrNotes()) {
            contactIntent.setAction("com.android.contact.activities.ContactSelectionActivity.smartisanInsertOrEdit");
        } else {
            contactIntent.setAction(Intent.ACTION_INSERT);
            contactIntent.setType("vnd.android.cursor.dir/raw_contact");
        }
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        return contactIntent;
    }

    /**
     * Mirrors newInsertContactIntent but fills the email field; emailAddress must be non-null
     * because toString() is called on it.
     */
    public static Intent newInsertEmailIntent(String emailAddress) {
        Intent contactIntent;
        if (DeviceUtils2.isSmartisanOrNotes()) {
            contactIntent = new Intent("com.android.contact.activities.ContactSelectionActivity.smartisanInsertOrEdit");
        } else {
            contactIntent = new Intent(Intent.ACTION_INSERT);
            contactIntent.setType("vnd.android.cursor.dir/raw_contact");
        }
        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress.toString());
        return contactIntent;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
     * truncating: 5 dp at density 2.75 is 13.75, plus 0.5 gives 14.25, which becomes 14.
     */
    public static final int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Produces "(a like ? COLLATE NOCASE OR b like ? ... )" with three placeholders, so the caller
     * must pass exactly three selection arguments, usually the search text wrapped in % wildcards.
     * SQLite's NOCASE folds only ASCII letters.
     */
    public static String buildLikeSelection(String field1, String field2, String field3) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        selection.append(field1).append(" like ? COLLATE NOCASE ");
        selection.append(" OR ");
        selection.append(field2).append(" like ? COLLATE NOCASE ");
        selection.append(" OR ");
        selection.append(field3).append(" like ? COLLATE NOCASE");
        selection.append(" )");
        String selectClause = selection.toString();
        return selectClause;
    }

    /**
     * With no active network getActiveNetworkInfo returns null; the resulting exception is caught
     * and reported as unavailable, as is a missing ConnectivityManager.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null){
            return false;
        }
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            isAvailable = networkInfo.isAvailable();
        } catch (Exception e) {
            Log.d("NotesUtils", "networkInfo is null");
            return false;
        }
        return isAvailable;
    }

    /**
     * Puts an exit-animation pair in the intent extra, then for an Activity context plays the
     * pop-up entry animation. overridePendingTransition only exists on Activity, so other contexts
     * start the screen without it. Both branches currently build the same pair.
     */
    public static void startActivityWithAnim(Context context, Intent intent) {
        int[] anims;
        if (DeviceUtils2.isSmartisanOrNotes()) {
            anims = new int[] {0, R.anim.slide_down_out};
        } else {
            anims = new int[] {0, R.anim.slide_down_out};
        }

        // The extra holds an int array: 0 followed by the slide-down-out animation resource.
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", anims);
        if(context instanceof Activity) {
            ((Activity)context).startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Convenience wrapper that starts with no options bundle through the resolve check below.
     */
    public static void startActivity(Context context, Intent intent) {
        startActivitySafely(context, intent, /* options = */ null);
    }

    /**
     * Queries the package manager first; when nothing can handle the intent it shows the
     * missing-app toast instead of letting startActivity throw ActivityNotFoundException. A null
     * options bundle is passed through unchanged.
     */
    public static void startActivitySafely(Context context, Intent intent, Bundle options) {
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Toast.makeText(context, R.string.missing_app, Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent, options);
        }
    }

    /**
     * The context is cast to Activity unconditionally, so a non-Activity context throws
     * ClassCastException. The animation extra is only added when the DeviceUtils2 device check
     * passes, but the pop-up transition is always applied.
     */
    public static void startActivityForResultWithAnim(Context context, Intent intent, int reqCode) {
        if (DeviceUtils2.isSmartisanOrNotes()) {
            int[] anims = new int[] {0, mitara.R.anim.slide_down_out};
            intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", anims);
        }

        ((Activity)context).startActivityForResult(intent, reqCode);
        ((Activity)context).overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    /**
     * Image tags are first replaced by newlines, so the text on either side becomes separate lines
     * and trimToSummary can pick the first real one: "<image ...>\nHello" becomes "\n\nHello" and
     * then "Hello". If no text is left but the note had an image, the localized image-note label
     * is returned.
     */
    public static String getNoteSummary(String content) {
        String cleanContent = replaceImageTags(content, "\n");
        String text = trimToSummary(cleanContent);
        if(TextUtils.isEmpty(text) && NotesHelper.containsImageTag(content)) {
            return NotesApplication.getAppContext().getResources().getString(R.string.image_note);
        } else {
            return text;
        }
    }

    /**
     * Trims, keeps only the first non-blank line, then caps the result at 80 code points rather
     * than chars, so a surrogate pair such as an emoji is never cut in half. content must be
     * non-null.
     */
    public static String trimToSummary(String content) {
        String text = content.trim();
        if (text.contains("\n")) {
            text = getFirstNonBlankLine(text);
        }
        int[] codePoints = NoteTextUtils.toCodePoints(text);
        if (codePoints.length > 80) {
            text = new String(codePoints, 0, 80);
        }
        return text;
    }

    /**
     * Joins the relative date and the time with one space, for example the today label followed by
     * the formatted time.
     */
    public static String formatDateTime(long when) {
        StringBuilder time = new StringBuilder();
        time.append(formatRelativeDate(when)).append(" ").append(formatTime(when));
        return time.toString();
    }

    /**
     * daysBetween decides the form: 0 gives the today label and 1 the yesterday label. Any other
     * value, including negative values for future times, gives a month-and-day string when the
     * time falls in the current month, or the locale's short numeric date otherwise.
     */
    private static String formatRelativeDate(long when) {
        Context context = NotesApplication.getAppContext();
        int days = daysBetween(when);
        String date = "";
        if (days == 0) {
            date = getDayName(context, days);
        } else if (days == 1) {
            date = getDayName(context, days);
        } else {
            Calendar whenCal = Calendar.getInstance();
            whenCal.setTimeInMillis(when);
            Calendar now = Calendar.getInstance();
            StringBuilder sb = new StringBuilder(50);
            Formatter formatter = new Formatter(sb);
            if ((now.get(Calendar.YEAR) == (whenCal.get(Calendar.YEAR)))
                    && (now.get(Calendar.MONTH) == (whenCal.get(Calendar.MONTH)))) {
                date = formatMonthDay(when, context, formatter, sb, false);
            } else {
                date = DateFormat.getDateFormat(context).format(whenCal.getTime());
            }
        }
        return date;
    }

    /**
     * Time-of-day only, with a fresh builder and formatter so concurrent callers do not share
     * buffers.
     */
    public static String formatTime(long when) {
        StringBuilder sb = new StringBuilder(50);
        Formatter formatter = new Formatter(sb);
        Context context = NotesApplication.getAppContext();
        String time = formatDayOnly(when, context, formatter, sb);
        return time;
    }

    /**
     * Today and yesterday (days 0 or 1) show only the time. Other dates, including future ones,
     * get month and day in the current year or the full short date otherwise, then a space and the
     * time. The time string is extracted before formatMonthDay clears the shared builder, so
     * reusing the same formatter is safe here.
     */
    public static String formatDateWithTime(long when) {
        Context context = NotesApplication.getAppContext();
        int days = daysBetween(when);
        StringBuilder sb = new StringBuilder(50);
        Formatter formatter = new Formatter(sb);
        String time = formatDayOnly(when, context, formatter, sb);
        String date = "";
        if (days < 0 || days > 1) {
            Calendar whenCal = Calendar.getInstance();
            whenCal.setTimeInMillis(when);
            Calendar now = Calendar.getInstance();
            if (now.get(Calendar.YEAR) == (whenCal.get(Calendar.YEAR))) {
                date = formatMonthDay(when, context, formatter, sb, false);
                date += " " + time;
            } else {
                date = DateFormat.getDateFormat(context).format(whenCal.getTime());
                date += " " + time;
            }
        } else {
            date = time;
        }
        return date;
    }

    /**
     * Produces the time, two spaces, then month and day for the current year or a date with the
     * year for other years. The year comparison uses the calendar built from when as passed in.
     */
    public static String formatFullDateTime(long when) {
        Calendar whenCal = Calendar.getInstance();
        whenCal.setTimeInMillis(when);
        StringBuilder sb = new StringBuilder(50);
        Formatter formatter = new Formatter(sb);
        Calendar now = Calendar.getInstance();
        // formatDatePattern returns null for non-positive times, so a negative value is replaced
        // by the current time before formatting.
        if(when < 0) when = System.currentTimeMillis();
        StringBuilder sb2 = new StringBuilder();
        String time = formatDayOnly(when, NotesApplication.getAppContext(), formatter, sb);
        if(!TextUtils.isEmpty(time)) {
            sb2.append(time);
        }
        if (whenCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            sb2.append("  " + formatMonthDay(when, NotesApplication.getAppContext(), formatter, sb, false));
        } else {
            sb2.append("  " + formatDateWeek(when, NotesApplication.getAppContext(), formatter, sb, false));
        }
        return sb2.toString();
    }

    //14:33
    public static String formatDayOnly(long when, Context context, Formatter formatter, StringBuilder sb) {
        sb.setLength(0);
        int formatFlags = DateUtils.FORMAT_SHOW_TIME;
        final String time = formatDateRange(context, formatter, when, formatFlags);
        String date = formatDatePattern(context, time, when, true, false);
        return date;
    }

    /**
     * Shows the date without the year; passing isMonthDay=true lets formatDatePattern rebuild the
     * leading month number for Chinese output. sb is cleared for the same reason as in
     * formatDayOnly.
     */
    public static String formatMonthDay(long when, Context context, Formatter formatter, StringBuilder sb,
                boolean withYear) {
        sb.setLength(0);
        int formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        String date = "";
        final String datePart = formatDateRange(context, formatter, when, formatFlags);
        date = formatDatePattern(context, datePart, when, false, true);
        return date;
    }

    /**
     * Same as formatMonthDay but with FORMAT_SHOW_YEAR and no month rewriting, for dates outside
     * the current year.
     */
    public static String formatDateWeek(long when, Context context, Formatter formatter, StringBuilder sb, boolean withYear) {
        sb.setLength(0);
        int formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        String date = "";
        final String datePart = formatDateRange(context, formatter, when, formatFlags);
        date = formatDatePattern(context, datePart, when, false, false);
        return date;
    }

    //几天前
    public static String formatRelativeDays(final Context context, long when) {
        final long nowTime = Calendar.getInstance().getTimeInMillis();
        if (when > nowTime) {
            return context.getString(R.string.future);
        }

        final String ago = context.getString(R.string.days);
        String date = "";
        int days = daysBetween(when);
        if (days < 7) {
            if (days == 0) {
                date = getDayName(context, days);
            } else if (days == 1) {
                date = getDayName(context, days);
            } else {
                // A new Formatter has its own buffer, so no clearing is needed for this one-off
                // call.
                date = formatDateRange(context, new Formatter(), when,
                        DateUtils.FORMAT_SHOW_WEEKDAY);
            }
        } else {
            date = String.format(context.getString(R.string.ago), days, ago);
        }
        return date;
    }

    /**
     * Formats the date with the locale of the app's configuration temporarily set as default.
     */
    public static String formatDateRange(Context context, Formatter formatter, long when, int flags) {
        Locale previous = Locale.getDefault();
        Locale.setDefault(context.getResources().getConfiguration().locale);
        String date = DateUtils.formatDateRange(context, formatter, when, when, flags, null).toString();
        Locale.setDefault(previous);
        return date;
    }

    /**
     * Only 0 and 1 have labels; any other count yields an empty string.
     */
    private static String getDayName(Context context, int days) {
        String date = "";
        switch (days) {
            case 0:
                date = context.getString(R.string.today);
                break;
            case 1:
                date = context.getString(R.string.yesterday);
                break;
            default:
                break;
        }
        return date;
    }

    /**
     * Within the same year and month it returns the difference of day-of-month values, so 23:50 on
     * the 4th seen at 00:10 on the 5th counts as 1 day. Otherwise it counts whole 24-hour spans
     * and adds one when the leftover hours cross midnight. For example, 22:00 on the 31st seen at
     * 08:00 on the 1st is 0 full days, but the weekdays differ, so the result is 1. Times later in
     * the current month give negative values.
     */
    private static int daysBetween(long when) {
        Calendar whenCal = Calendar.getInstance();
        whenCal.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();
        int days = 0;

        if ((now.get(Calendar.YEAR) == (whenCal.get(Calendar.YEAR)))
                && (now.get(Calendar.MONTH) == (whenCal.get(Calendar.MONTH)))) {
            days = now.get(Calendar.DAY_OF_MONTH) - whenCal.get(Calendar.DAY_OF_MONTH);
        } else {
            long differenceTime = now.getTimeInMillis() - whenCal.getTimeInMillis();
            // 86,400,000 ms still fits in an int; multiplying by days is widened to long because
            // millisecsPerDay is a long variable.
            long millisecsPerDay = 1000 * 60 * 60 * 24;
            days = (int) (differenceTime / millisecsPerDay);
            long newTimeInMills = whenCal.getTimeInMillis() + days * millisecsPerDay;
            Date newDate = new Date(newTimeInMills);
            Date nowDate = new Date(now.getTimeInMillis());
            // Date.getDay gives the weekday in the default time zone; a mismatch means the partial
            // day crossed midnight.
            if (newDate.getDay() != nowDate.getDay()) {
                days += 1;
            }
        }
        return days;
    }

    /**
     * Returns null for a null context or string, or for a non-positive time. The language comes
     * from the app's resource configuration, which replaces the default-locale value read just
     * before. The Chinese branch drops spaces and, for month-day strings, rewrites the leading
     * month digits from the calendar. If the string ends in am/pm it is rebuilt by
     * adjustAmPmSpacing instead. English only adjusts times; other languages pass the text through
     * unchanged. After trimming, dateTime is expected to hold at least two characters.
     */
    private static String formatDatePattern(Context context, String dateTime, long when, boolean isHourMinute, boolean isMonthDay) {
        if (null == context || null == dateTime || when <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        String language = Locale.getDefault().getLanguage();
        language = context.getResources().getConfiguration().locale.getLanguage();
        dateTime = dateTime.trim();
        int length = dateTime.length();
        if (language.equals("zh")) {
            char firstLetter = dateTime.charAt(0);
            for (int i = 0; i < length; i++) {
                if (dateTime.charAt(i) == ' ') {
                    continue;
                }
                if (i == 0 && isMonthDay) {
                    Calendar whenCal = Calendar.getInstance();
                    whenCal.setTimeInMillis(when);
                    int month = whenCal.get(Calendar.MONTH);
                    sb.append(month + 1);
                    // The month index is 0-based, and a two-digit month takes two source
                    // characters that must both be replaced. The threshold is 9 when the first
                    // character is at or below U+0100 and 10 above it. For example, with a first
                    // character '1' and index 11, month 12 is appended and index 1 is skipped, so
                    // "12" is not duplicated.
                    int ascii = firstLetter > '\u0100' ? 10 : 9;
                    if (month >= ascii) {
                        i++;
                    }
                } else {
                    sb.append(dateTime.charAt(i));
                }
            }

            // The last two characters decide whether the result is a 12-hour time; when they spell
            // am or pm in any case, the built string is thrown away and replaced.
            String hourMinute = dateTime.substring(length - 2, length);
            if (!TextUtils.isEmpty(hourMinute)) {
                String temp = hourMinute.toLowerCase();
                if (temp.equals("am") || temp.equals("pm")) {
                    sb.delete(0, sb.length());
                    sb.append(adjustAmPmSpacing(context, dateTime));
                }
            }
        } else if (language.equals("en")) {
            if (isHourMinute) {
                sb.append(adjustAmPmSpacing(context, dateTime));
            } else {
                sb.append(dateTime);
            }
        } else {
            sb.append(dateTime);
        }
        return sb.toString();
    }

    /**
     * Only in 12-hour mode does it remove every space and put exactly one before the last two
     * characters, so "2:33PM" and "2 : 33 pm" become "2:33 PM" and "2:33 pm". In 24-hour mode the
     * input is returned as is. The marker is assumed to be the final two characters.
     */
    private static String adjustAmPmSpacing(Context context, String dateTime) {
        StringBuilder sb = new StringBuilder();
        int length = dateTime.length();
        if (!DateFormat.is24HourFormat(context)) {
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < length; i++) {
                if (' ' != dateTime.charAt(i)) {
                    temp.append(dateTime.charAt(i));
                }
            }
            int len = temp.length();
            String hourMinute = temp.substring(0, len - 2);
            String amPm = temp.substring(len - 2, len);
            sb.append(hourMinute);
            sb.append(" ");
            sb.append(amPm);
        } else {
            sb.append(dateTime);
        }
        return sb.toString();
    }

    /**
     * True for 1 to 5 UTF-16 chars; null or empty text counts as not short.
     */
    public static boolean isShortText(String text) {
        boolean isShort = false;
        if (!TextUtils.isEmpty(text) && text.length() <= 5) {
            isShort = true;
        }
        return isShort;
    }

    /**
     * For list rows it fills the conflict template with the note's modify time, or uses just the
     * time when no app context exists. For the detail view it builds the call description instead,
     * which can be null.
     */
    public static String getCallInfo(NotesData mNotesData, boolean isList) {
        if (isList) {
            StringBuilder sb = new StringBuilder();
            Context context = NotesApplication.getAppContext();
            String date = formatDateTime(mNotesData.getModifyTime());
            if (null != context) {
                sb.append(context.getResources().getString(R.string.conflict_call_info, date));
            } else {
                sb.append(date);
            }
            return sb.toString();
        } else {
            return buildCallInfo(mNotesData);
        }
    }

    /**
     * Returns null when the note has neither a caller name nor a number. The number field can hold
     * several numbers joined by '%': "123%456%789" splits into 3, and with no name that yields the
     * conference label with "3". A single number is shown as is. The label is cut to 50 chars and
     * combined with the formatted call time.
     */
    private static String buildCallInfo(NotesData notesData) {
        String date;
        if (null == notesData) {
            return null;
        }

        if (!TextUtils.isEmpty(notesData.getCallSearchName())
                || !TextUtils.isEmpty(notesData.getCallSearchNumber())) {
            String displayName;
            if (!TextUtils.isEmpty(notesData.getCallSearchName())) {
                displayName = notesData.getCallSearchName().trim();
            } else {
                displayName = notesData.getCallSearchName();
            }

            int size = 1;
            if (!TextUtils.isEmpty(notesData.getCallSearchNumber())) {
                String numbers = notesData.getCallSearchNumber();
                size = numbers.split("%").length;
            }
            Context context = NotesApplication.getAppContext();
            if (TextUtils.isEmpty(displayName)) {
                if (size > 1) {
                    displayName = context.getResources().getString(R.string.confCall, String.valueOf(size));
                } else {
                    displayName = notesData.getCallSearchNumber();
                }
            }
            displayName = truncateName(displayName);
            String dateTime = formatDateTime(notesData.getCallTimestamp());
            date = context.getResources().getString(R.string.call_info, dateTime, displayName);
        } else {
            return null;
        }
        return date;
    }

    /**
     * Caps at 50 UTF-16 chars; null passes through.
     */
    private static String truncateName(String name) {
        if (name != null && name.length() > 50) {
            return name.substring(0, 50);
        } else {
            return name;
        }
    }

    /**
     * Returns "" for an empty number or when either contacts permission is missing. It queries the
     * phone filter URI, then keeps only rows whose number PhoneNumberUtils.compare treats as
     * equal, joining their display names with the separator string and no separator before the
     * first. Query errors are logged and whatever was collected is returned; the cursor is always
     * closed.
     */
    public static String getContactNames(Context context, String phoneNumber) {
        StringBuilder sbu = new StringBuilder();
        if (TextUtils.isEmpty(phoneNumber)) {
            return sbu.toString();
        }
        Cursor cursor = null;

        String[] requestedPermissions = new String[]{
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS
        };

        if (!PermissionUtils.hasAllPermissions(context, requestedPermissions)) {
            return sbu.toString();
        }

        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)),
                    new String[]{
                            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null);

            if (cursor != null) {
                boolean firsetName = true;
                while (cursor.moveToNext()) {
                    if (PhoneNumberUtils.compare(phoneNumber, cursor.getString(1))) {
                        if (firsetName) {
                            sbu.append(cursor.getString(0));
                            firsetName = false;
                        } else {
                            sbu.append(context.getString(R.string.call_notes_contacts));
                            sbu.append(cursor.getString(0));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("NotesUtils", "getContactName()_RuntimeException", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sbu.toString();
    }

    /**
     * Delegates to FileUriUtils with the application context; the result may be null for URIs it
     * cannot map.
     */
    public static String getFilePathFromUri(Uri imageUri) {
        String picPath = FileUriUtils.getPathFromUri(NotesApplication.getAppContext(), imageUri);
        return picPath;
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the path and returns its
     * orientation value in degrees. A missing context, empty path, missing row or any query error
     * gives 0.
     */
    public static int getImageRotation(String imagePath) {
        Cursor cursor = null;
        int rotation = 0;
        Context context = NotesApplication.getAppContext();

        if (null == context || TextUtils.isEmpty(imagePath)) {
            return 0;
        }

        try {
            StringBuilder selection = new StringBuilder();
            selection.append("_data").append(" = ?");
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, selection.toString(), new String[]{imagePath}, null);

            if (null != cursor && cursor.moveToFirst()) {
                rotation = cursor.getInt(cursor.getColumnIndexOrThrow("orientation"));
            }
        } catch (Exception ex) {
            Log.e("NotesUtils", "getImageRotation, exception:" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotation;
    }

    /**
     * Name is "Notes_" plus the current millisecond time plus ".jpg"; two calls within the same
     * millisecond produce the same name.
     */
    public static String generateImageFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append("Notes_").append(System.currentTimeMillis())
        .append(".jpg");
        return sb.toString();
    }

    /**
     * Returns a shareable URI for the image, or null if the image does not exist.
     */
    public static Uri getImageUri(final String uri, boolean isTempPath) {
        if (TextUtils.isEmpty(uri))
            return null;

        File tempFile = null;
        if (isTempPath) {
            Uri decodeUri = Uri.parse(uri);
            String temp = getFilePathFromUri(decodeUri);
            temp = Uri.decode(temp);
            tempFile = new File(Uri.decode(getFilePathFromUri(Uri.parse(uri))));
        } else {
            tempFile = new File(NotesStorage.ATTACH_FOLDER, uri);
        }
        if (tempFile == null || !tempFile.exists()){
            DebugLog.logMessage("Image does not exist, uri:" + uri);
            return null;
        }

        // Only non-temp values get here untouched; a stored URI string needs no FileProvider
        // wrapping.
        if (!isTempPath && !isFilePath(uri)) {
            return Uri.parse(uri);
        }

        Uri destUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = NotesApplication.getAppContext();
            String authority = context.getPackageName() + ".FileProvider";
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // configured for that authority.
            destUri = FileProvider.getUriForFile(context, authority, tempFile);
            if (null == destUri) {
                DebugLog.logMessage("Fail to get URI from FileProvider, uri:" + uri);
            }
        } else {
            destUri = FileUriUtils.getUriForFile(NotesApplication.getAppContext(), tempFile);
            if (null == destUri) {
                DebugLog.logMessage("Fail to get URI from FileProvider, uri:" + uri);
            }
        }
        return destUri;
    }

    /**
     * Maps display-style path prefixes to real filesystem paths, only when the DeviceUtils2 device
     * check passes; otherwise, or for empty input, the path is unchanged. For example "/Phone
     * Storage/Download/a.txt" becomes the external storage root plus "/Download/a.txt". Unmatched
     * prefixes return the input.
     */
    public static String resolveStoragePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (!DeviceUtils2.isSmartisanOrNotes()) {
            return path;
        }

        String storageRoot = Environment.getExternalStorageDirectory().toString();
        // The cloned-data prefix must be tested before the plain "/Phone Storage" prefix it begins
        // with, or it would be mapped under the primary storage root.
        if (path.startsWith("/Phone Storage/App Cloning Data")) {
            return path.replaceFirst(
                    "/Phone Storage/App Cloning Data",
                    "/storage/emulated/10");
        }
        if (path.startsWith("/Phone Storage")) {
            return path.replaceFirst(
                    "/Phone Storage", storageRoot);
        }
        // Tries each removable volume in order and returns the first rewritten path that exists;
        // if none does, the original path is kept.
        if (path.startsWith("/SD Card")) {
            ArrayList<String> externalPaths = getExternalStoragePaths(NotesApplication.getAppContext());
            if (externalPaths != null && externalPaths.size() > 0) {
                int size = externalPaths.size();
                String newPath = "";
                for (int i = 0; i < size; i++) {
                    newPath = externalPaths.get(i);
                    newPath = path.replace("/SD Card", newPath);
                    File temp = new File(newPath);
                    if (temp.exists()) {
                        return newPath;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Tags have the form <image w=digits h=digits describe=… name=…>. The lazy .*? makes each
     * match end at the first '>' after "name=", so neighbouring tags are not merged, and '.' does
     * not cross a newline. The name is everything between "name=" (5 chars) and the closing '>':
     * "<image w=10 h=20 describe=cat name=a.jpg>" gives "a.jpg". An empty name is still added as
     * "". Empty input returns an empty list, not null.
     */
    public static List<String> getImageNames(String text) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return  list;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        Pattern imagePattern = Pattern.compile(sb.toString());
        Matcher matcher = imagePattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String imageTag = text.substring(start, end);
            int indexName = imageTag.indexOf("name=") + 5;
            int indexRight = imageTag.length() - 1;
            String imagePath = "";
            if (indexRight > indexName) {
                imagePath = imageTag.substring(indexName, indexRight);
            }
            list.add(imagePath);
        }
        return list;
    }

    /**
     * Returns the full tag strings in order. Empty input gives null here, unlike getImageNames,
     * which returns an empty list.
     */
    public static List<String> getImageTags(String text) {
        if (TextUtils.isEmpty(text))
            return null;

        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        Pattern imagePattern = Pattern.compile(sb.toString());
        Matcher matcher = imagePattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String imageTag = text.substring(start, end);
            list.add(imageTag);
        }
        return list;
    }

    /**
     * target is a replaceAll replacement string, so any '$' or '\' in it is read as a group
     * reference or an escape.
     */
    public static String replaceImageTags(String text, String target) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        return text.replaceAll(sb.toString(), target);
    }

    /**
     * Deletes every image tag and leaves the text around it joined directly.
     */
    public static String removeImageTags(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        return text.replaceAll(sb.toString(), "");
    }

    /**
     * True as soon as one tag matches; null or empty text is false.
     */
    public static boolean containsImageTag(String text) {
        if (TextUtils.isEmpty(text))
            return false;

        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        Pattern imagePattern = Pattern.compile(sb.toString());
        return imagePattern.matcher(text).find();
    }

    /**
     * Counts non-overlapping tag matches from left to right.
     */
    public static int countImageTags(String text) {
        int count = 0;
        if (TextUtils.isEmpty(text))
            return count;

        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        Pattern imagePattern = Pattern.compile(sb.toString());
        Matcher matcher = imagePattern.matcher(text);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Tests the search text against each image description and against each run of plain text
     * between tags, but never against the tag markup, so words like "name" or "describe" match
     * only when they occur in real content. The description runs from just after "describe=" (9
     * chars) to the space before "name=" and gets a trailing space. Because pieces are tested
     * separately, a match that spans across a tag is not found.
     */
    public static boolean containsSearchText(String textContent, String searchText) {
        if (TextUtils.isEmpty(textContent)) {
            return false;
        }
        DebugLog.logDebug("SEARCH_ " + "textContent:" + textContent
                +" searchText : " + searchText);
        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        Pattern imagePattern = Pattern.compile(sb.toString());
        Matcher matcher = imagePattern.matcher(textContent);

        // offset marks where the previous tag ended; the text from there to the next tag's start
        // is the plain run to test.
        int offset = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String imageTag = textContent.substring(start, end);
            int beginDes = imageTag.indexOf("describe=") + 9;
            int endDes = imageTag.indexOf("name=") - 1;
            String imageNote = "";
            if (endDes > beginDes) {
                imageNote = imageTag.substring(beginDes, endDes) + " ";
            }
            if (matchesIgnoreCase(searchText, imageNote)) {
                return true;
            }

            if (offset < start) {
                String base = textContent.substring(offset, start);
                if (matchesIgnoreCase(searchText, base)) {
                    return true;
                }
            }
            offset = end;
        }
        // Text after the last tag, or the whole content when there are no tags, is tested last.
        if (offset < textContent.length()) {
            String base = textContent.substring(offset, textContent.length());
            if (matchesIgnoreCase(searchText, base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null for empty text or when no tag exists; "" when the first tag's name is empty.
     */
    public static String getFirstImageName(final String text) {
        String imagePath = null;
        if (TextUtils.isEmpty(text))
            return imagePath;

        StringBuilder sb = new StringBuilder();
        sb.append("<image w=\\d+ h=\\d+ describe=");
        sb.append(".*? name=.*?>");
        Pattern imagePattern = Pattern.compile(sb.toString());
        Matcher matcher = imagePattern.matcher(text);
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String imageTag = text.substring(start, end);
            int indexName = imageTag.indexOf("name=") + 5;
            int indexRight = imageTag.length() - 1;
            imagePath = "";
            if (indexRight > indexName) {
                imagePath = imageTag.substring(indexName, indexRight);
            }
        }
        return imagePath;
    }

    /**
     * The text must contain at least one image tag, because the first tag is read with get(0). The
     * preset asset is copied to a new attachment file, and only if that file exists and is
     * non-empty is the first occurrence of the old name replaced by the new file name.
     * Pattern.quote makes regex characters in the old name literal. If the copy fails, the text is
     * returned unchanged.
     */
    public static String replaceFirstImageWithFile(final String text) {
        if (TextUtils.isEmpty(text))
            return null;

        List<String> imageTags = getImageTags(text);
        String imageTag = imageTags.get(0);
        int indexName = imageTag.indexOf("name=") + 5;
        int indexRight = imageTag.length() - 1;
        String mImagePath = null;
        if (indexRight > indexName) {
            mImagePath = imageTag.substring(indexName, indexRight);
            String image = createPresetImageFile();
            if (!TextUtils.isEmpty(image)) {
                File imageFile = new File(NotesStorage.ATTACH_FOLDER, image);
                if (imageFile.exists() && imageFile.length() > 0) {
                    mImagePath = Pattern.quote(mImagePath);
                    return text.replaceFirst(mImagePath, image);
                }
            }
        }
        return text;
    }

    /**
     * Creates an empty file under the attachment folder, then copies the bundled preset image into
     * it in 1 KB chunks. The file name is returned even when the copy failed, so callers must
     * check the file's existence and length themselves, as replaceFirstImageWithFile does.
     */
    private static String createPresetImageFile() {
        final String filename = generateImageFileName();
        File mTempImage = new File(NotesStorage.ATTACH_FOLDER, filename);
        if (!mTempImage.exists()) {
            try {
                mTempImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mTempImage);
            AssetManager am = NotesApplication.getAppContext().getAssets();
            in = am.open("preset8_image.jpg");
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filename;
    }


    public static String getFirstNonBlankLine(String source) {
        if (TextUtils.isEmpty(source) || !source.contains("\n")) {
            return source;
        }
        String splitExpr = "\n";
        String[] lines = source.split(splitExpr);
        if (null != lines && lines.length > 0) {
            final int size = lines.length;
            for (int i = 0; i < size; i++) {
                if (lines[i].length() <= 0) {
                    continue;
                }
                String first = lines[i];
                String hex = Integer.toHexString(lines[i].charAt(0));
                if (!TextUtils.isEmpty(first)
                        && !(1 == first.length() &&
                                "200b".equals(hex))) {
                    source = first;
                    break;
                }
            }
        }
        return source;
    }

    /**
     * Keeps the mounted volume paths under /storage except the one ending in "emulated", leaving
     * removable volumes such as SD cards. The result is empty rather than null when nothing
     * qualifies.
     */
    public static ArrayList<String> getExternalStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> tempPaths = getVolumePaths(context);
        if (tempPaths != null && tempPaths.size() > 0) {
            String temp = "";
            int size = tempPaths.size();
            for (int i = 0; i < size; i++) {
                temp = tempPaths.get(i);
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.startsWith("/storage")) {
                        if (!temp.endsWith("emulated")) {
                            paths.add(temp);
                        }
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Calls the hidden StorageManager.getVolumes and reads each VolumeInfo.path field through
     * reflection. When the method cannot be found, the list stays empty. Paths are made absolute
     * and de-duplicated while keeping their order; access and invocation failures are only
     * printed.
     */
    private static ArrayList<String> getVolumePaths(Context context) {
        ArrayList<String> volumePaths = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);

        String clsName = "android.os.storage.StorageManager";
        String method = "getVolumes";
        Method methodGet = ReflectionUtils.findDeclaredMethod(clsName, method, null);
        if (methodGet != null) {
            methodGet.setAccessible(true);
            try {
                List<Object> volumeInfos = (List<Object>) methodGet.invoke(storageManager);
                if (volumeInfos != null && volumeInfos.size() > 0) {
                    for (Object volumeInfo : volumeInfos) {
                        clsName = "android.os.storage.VolumeInfo";
                        String field = "path";
                        Field fieldPaht = ReflectionUtils.findDeclaredField(clsName, field);
                        if (fieldPaht != null) {
                            fieldPaht.setAccessible(true);
                            String path = (String) fieldPaht.get(volumeInfo);
                            if (!TextUtils.isEmpty(path)) {
                                path = new File(path).getAbsolutePath();
                                if (!TextUtils.isEmpty(path)) {
                                    if (!volumePaths.contains(path)) {
                                        volumePaths.add(path);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return volumePaths;
    }

    /**
     * 给第三方分享的内容构建一个intent
     */
    public static Intent copyShareIntent(Intent filtered) {
        String mimeType = filtered.getType();

        Intent share = new Intent(filtered.getAction());
        share.setType(mimeType);
        // The unchecked cast in getExtraOrDefault is erased, so the real String cast happens at
        // this assignment; the text extra has to be stored as a String or this line throws.
        String extraDeprecated = getExtra(filtered, Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(extraDeprecated)) {
            share.putExtra(Intent.EXTRA_TEXT, extraDeprecated);
        }
        String extraRaw = getExtra(filtered, "mitara.intent.extra.NOTE_RAW_TEXT");
        if (!TextUtils.isEmpty(extraRaw)) {
            share.putExtra("mitara.intent.extra.NOTE_RAW_TEXT", extraRaw);
        }
        if (filtered.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> imageUris = filtered.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null && !imageUris.isEmpty()){
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
        } else {
            Bundle extras = filtered.getExtras();
            if (null != extras) {
                Uri imageUri = (Uri) (extras.getParcelable(Intent.EXTRA_STREAM));
                if (imageUri != null) {
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
            }
        }

        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return share;
    }

    /**
     * ShareChooserItems supplies the candidate list and the app's own ChooserDialog shows it with
     * the send intent and the package list, instead of the system chooser.
     */
    public static void showShareChooser(final Context context, final Intent sendIntent,
            final List<String> exactPackageNames) {
        ShareChooserItems shareChooserItems = new ShareChooserItems(context);
        ArrayList<ResolveInfo> shareChooserList = shareChooserItems.buildShareItems(false);
        final ChooserDialog dlg = new ChooserDialog(
                context, sendIntent, exactPackageNames, shareChooserList);
        dlg.show();
    }

    /**
     * Builds a share intent. If the user has a preferred activity among the matches, the intent
     * goes straight to it. Otherwise it builds a chooser whose first listed target becomes the
     * chooser's base intent. URI read and write access is granted only to a matched preferred
     * package; chooser targets carry a read grant flag instead.
     */
    public static Intent buildShareChooser(final Context context, final Intent sendIntent,
            final List<String> exactPackageNames, List<LabeledIntent> extraIntents) {
        Intent shareIntent = new Intent();
        Intent intent = copyShareIntent(sendIntent);
        boolean hasExactPackage = exactPackageNames != null && !exactPackageNames.isEmpty();
        ArrayList<Uri> uris = extractStreamUris(sendIntent);

        List<ComponentName> preferredActivities = getPreferredActivities2(context);
        int size = preferredActivities == null ? 0 : preferredActivities.size();
        List<LabeledIntent> starIntents = new ArrayList<LabeledIntent>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing handles the share, a blank Intent with no action is returned, and callers
        // must handle that case.
        if (list.isEmpty()) {
            shareIntent = new Intent();
        } else {
            ComponentName finalComponentName = null;
            for (ResolveInfo resInfo : list) {
                // size is 0 when there are no preferred activities, so this inner loop is skipped.
                for (int i = 0; i < size; i++) {
                    ComponentName name = preferredActivities.get(i);
                    if (resInfo.activityInfo.packageName.equals(name.getPackageName())
                            && resInfo.activityInfo.name.equals(name.getClassName())) {
                        grantUriPermissions(context, uris, resInfo.activityInfo.packageName);
                        finalComponentName = name;
                        break;
                    }
                }
                if (finalComponentName == null) {
                    if (hasExactPackage
                            && !exactPackageNames.contains(resInfo.activityInfo.packageName)) {
                        Intent targeted = copyShareIntent(sendIntent);
                        targeted.setComponent(new ComponentName(
                                resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                        targeted.setPackage(resInfo.activityInfo.packageName);
                        targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        LabeledIntent labeledIntent = new LabeledIntent(targeted,
                                resInfo.activityInfo.packageName,
                                resInfo.loadLabel(context.getPackageManager()), resInfo.icon);
                        starIntents.add(labeledIntent);
                    }
                } else {
                    // A preferred match wins: targets gathered so far are discarded and the scan
                    // stops, so the intent goes straight to that activity.
                    if (starIntents.size() > 0) {
                        starIntents.clear();
                    }
                    break;
                }
            }

            if (extraIntents != null && !extraIntents.isEmpty()) {
                starIntents.addAll(1, extraIntents);
            }
            if (starIntents.size() > 0) {
                // The first target is removed to become the chooser's base intent; the rest are
                // offered through EXTRA_INITIAL_INTENTS.
                Intent chooserFig = starIntents.remove(0);
                shareIntent = Intent.createChooser(chooserFig,
                        context.getText(R.string.share_dialog_send_method));
                final LabeledIntent[] extraArray = starIntents
                        .toArray(new LabeledIntent[starIntents.size()]);
                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraArray);
            } else if (finalComponentName != null){
                intent.setComponent(finalComponentName);
                shareIntent = intent;
            }
        }

        return shareIntent;
    }

    /**
     * Returns null for a null context, a missing package manager or no preferred activities,
     * otherwise the non-empty list. A null package name asks for preferred activities across all
     * packages; the intent filters are collected but not used here.
     */
    private static List<ComponentName> getPreferredActivities2(Context context) {
        List<ComponentName> preferredComponent = null;
        if (context != null) {
           ArrayList<IntentFilter> intentList = new ArrayList<IntentFilter>();
           preferredComponent = new ArrayList<ComponentName>();
           if (context.getPackageManager() == null) {
               return null;
           }
           context.getPackageManager().getPreferredActivities(intentList, preferredComponent, null);
           if(preferredComponent.size() <= 0) {
               return null;
           }
        }
        return preferredComponent;
    }

    /**
     * Grants read and write access to each URI for the named package, doing nothing for an empty
     * list or name. Grants made this way stay in place until revoked or until the device restarts.
     */
    public static void grantUriPermissions(Context context, ArrayList<Uri> uris, String pakageName) {
        if (null == uris || uris.size() == 0 || TextUtils.isEmpty(pakageName)) {
            return;
        }
        for (int i = 0; i < uris.size(); i++){
            context.grantUriPermission(pakageName, uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Prefers a single EXTRA_STREAM URI and falls back to the list form; the result is never null
     * and empty when the intent has neither.
     */
    private static ArrayList<Uri> extractStreamUris(Intent intent) {
        ArrayList<Uri> list = new ArrayList<Uri>();
        if(intent != null) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if(null == imageUri){
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if(imageUris != null && imageUris.size() > 0){
                    for(int i = 0; i < imageUris.size() ; i++){
                        list.add(imageUris.get(i));
                    }
                }
            }else{
                list.add(imageUri);
            }
        }
        return list;
    }

    /**
     * When hideSoftInputFromWindow reports that nothing was hidden, it falls back to the
     * reflective closeCurrentInput. It touches the input method manager, so it is run on the main
     * thread through postHideKeyboard.
     */
    private static void hideKeyboard(View view) {
        if (null == view) {
            DebugLog.logMessage("Fail to hide keyboard");
            return;
        }

        InputMethodManager imm =
                (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            closeCurrentInput(imm);
        }
    }

    /**
     * Posting to the main looper lets any thread ask for the hide and defers it until the messages
     * already queued on the main thread have run.
     */
    public static void postHideKeyboard(final View view) {
        if (null == view) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotesHelper.hideKeyboard(view);
            }
        });
    }

    /**
     * Closes the current input method for the given context without needing a view or window
     * token.
     */
    public static void closeInputMethod(Context context) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        closeCurrentInput(imm);
    }

    /**
     * Calls the hidden InputMethodManager.closeCurrentInput through reflection. When the method
     * cannot be found this does nothing, and invocation failures are only printed.
     */
    public static void closeCurrentInput(InputMethodManager imm) {
        String clsName = "android.view.inputmethod.InputMethodManager";
        String method = "closeCurrentInput";
        Method methodGet = ReflectionUtils.findDeclaredMethod(clsName, method, null);
        if (methodGet != null) {
            methodGet.setAccessible(true);
            try {
                methodGet.invoke(imm);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * showSoftInput normally takes effect only when the view has focus.
     */
    public static void showKeyboard(final View input) {
        if (null == input) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    /**
     * Hides the keyboard 200 ms later on the main thread, giving pending focus or layout changes
     * time to settle first.
     */
    public static void hideKeyboardDelayed(final View input) {
        if (null == input) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager)input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }, 200L);
    }

    /**
     * Trims both ends, removes every newline, including inner ones, then counts code points, so an
     * emoji made of a surrogate pair counts once: " a\nb😀 " becomes "ab😀" and gives 3. Inner
     * spaces are counted; null, empty or newline-only text gives 0.
     */
    public static int countCodePoints(String text) {
        if (!TextUtils.isEmpty(text)) {
            String trimmed = text.trim();
            trimmed = trimmed.replaceAll("\n", "");
            if (TextUtils.isEmpty(trimmed)) {
                return 0;
            }
            int len = trimmed.length();
            int codeCount = trimmed.codePointCount(0, len);
            return codeCount;           // Unicode chars count
        } else {
            return 0;
        }
    }

    /**
     * 2097152 bytes is 2 × 1024 × 1024; the test is strictly greater, so a file of exactly 2 MiB
     * is not larger. A missing file has length 0.
     */
    public static boolean isLargerThan2M(File file){
        DebugLog.logDebug("isLarge2M: fileName:" + file.getName() + " length:byte " + file.length() + " len M:" + (file.length() / 1024 / 1024));
        return file.length() > 2097152L;
    }

    /**
     * 5242880 bytes is 5 × 1024 × 1024, with the same strict comparison as the 2 MiB check.
     */
    public static boolean isLargerThan5M(File file){
        DebugLog.logDebug("isLarge5M: fileName:" + file.getName() + " length:byte " + file.length() + " len M:" + (file.length() / 1024 / 1024));
        return file.length() > 5242880L;
    }

    /*
     * Check Audio or Video
     */
    public static boolean isAudioMime(String mimeType) {
        if (mimeType != null && mimeType.startsWith("audio/")) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive "video/" prefix test; null is false.
     */
    public static boolean isVideoMime(String mimeType) {
        if (mimeType != null && mimeType.startsWith("video/")) {
            return true;
        }
        return false;
    }

    public static String trimWhitespace(String prms){
        int i = 0;
        int len = prms.length();
        for (i = 0; i < len; ++i) {
            char c = prms.charAt(i);
            if (!(c <= 32 || c == '\u3000')) {
                break;
            }
        }

        // len now counts the characters left after the leading skip; the loop shrinks it past
        // trailing whitespace.
        len -= i;
        while (len > 0) {
            char c2 = prms.charAt((i + len) - 1);
            if (c2 > ' ' && c2 != '\u3000') {
                break;
            }
            --len;
        }
        // Return the original string when nothing was trimmed.
        if (i > 0 || len < prms.length()) {
            prms = prms.substring(i, i + len);
        }
        return prms;
    }


    /**
     * Returns the text after the last dot, anywhere in the string, so pass a bare file name.
     * "photo.JPG" gives "JPG"; no dot or a trailing dot gives "". The case is kept.
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0 && dotIndex + 1 < fileName.length()) {
                String ext = fileName.substring(dotIndex + 1);
                return ext;
            }
        }
        return "";
    }

    /**
     * The first argument is treated as literal text: each regex metacharacter is escaped, and the
     * search is a case-insensitive find anywhere in input. The backslash is escaped first, because
     * the later replacements add backslashes that must not be doubled again. For example "a.b"
     * matches "A.B" but not "axb". CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters.
     */
    public static boolean matchesIgnoreCase(String regex, String input) {
        DebugLog.logDebug("SEARCH--> " + regex);
        regex = regex.replace("\\", "\\\\");
        regex = regex.replace("/", "\\/");
        regex = regex.replace("[", "\\[");
        regex = regex.replace("^", "\\^");
        regex = regex.replace("$", "\\$");
        regex = regex.replace("(", "\\(");
        regex = regex.replace(")", "\\)");
        regex = regex.replace("*", "\\*");
        regex = regex.replace("+", "\\+");
        regex = regex.replace(".", "\\.");
        regex = regex.replace("]", "\\]");
        regex = regex.replace("?", "\\?");
        regex = regex.replace("|", "\\|");
        regex = regex.replace("{", "\\{");
        regex = regex.replace("}", "\\}");

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(input);
        boolean isFound = false;
        while (m.find()) {
            isFound = true;
            break;
        }
        return isFound;
    }

    /**
     * Throttles clicks on a view so it can be clicked once every {@code delayMilliseconds}.
     */
    public static void throttleClick(final View view, final int delayMilliseconds) {
        if (view.isClickable()) {
            view.setClickable(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, delayMilliseconds);
        }
    }

    /**
     * Classes a value as a bare attachment path unless it begins with "content" or "file"; uri
     * must be non-null.
     */
    public static boolean isFilePath(final String uri) {
        if (uri.startsWith("content") || uri.startsWith("file")) {
            return false;
        }
        return true;
    }

    /**
     * A bare name is deleted from the attachment folder. A URI is deleted only when its path lies
     * in the temp area known to TempFileProvider; other URIs are left alone and report false. The
     * result is File.delete's return value.
     */
    public static boolean deleteImageFile(final String imagePath) {
        File screenshot = null;
        if (isFilePath(imagePath)) {
            screenshot = new File(NotesStorage.ATTACH_FOLDER, imagePath);
            DebugLog.logDebug("delete img: " + screenshot.getAbsolutePath());
            return screenshot.delete();
        } else {
            Uri imageUri = Uri.parse(imagePath);
            String filePath = imageUri.getPath();
            if (TempFileProvider.isTempPath(NotesApplication.getAppContext(), filePath)) {
                screenshot = new File(filePath);
                DebugLog.logDebug("delete img: " + screenshot.getAbsolutePath());
                return screenshot.delete();
            }
        }
        return false;
    }

    /**
     * Runs the delete on a plain background thread and discards the result, so callers do not
     * learn whether it succeeded.
     */
    public static void deleteImageFileAsync(final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteImageFile(imagePath);
            }
        }).start();
    }

    /**
     * Skips the write when the stored value already matches. apply() writes to disk
     * asynchronously; the later count setters use commit(), which writes synchronously.
     */
    public static void saveDefaultDpi(int densityDpi) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getInt("pref_default_dpi_key", 0) == densityDpi) {
                return;
            }
            sp.edit().putInt("pref_default_dpi_key", densityDpi).apply();
            return;
        }
        DebugLog.logMessage("Fail to save densityDpi:" + densityDpi);
    }

    /**
     * Returns 0.0 when nothing was saved or the preferences are unavailable.
     */
    public static float getDefaultDensity() {
        SharedPreferences sp = getNotesPrefs();
        return sp != null ? sp.getFloat("pref_default_density_key", 0.0f) : 0.0f;
    }

    /**
     * Compares with exact float equality, which suffices because the stored value is written from
     * the same float type unchanged.
     */
    public static void saveDefaultDensity(float density) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getFloat("pref_default_density_key", 0.0f) == density) {
                return;
            }
            sp.edit().putFloat("pref_default_density_key", density).apply();
            return;
        }
        DebugLog.logMessage("Fail to save density:" + density);
    }

    /**
     * Falls back to NoteDefaults.getDefaultTag() when nothing is stored or no context exists; the
     * drawable getters above map this tag.
     */
    public static String getBackgroundColor() {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            return sp.getString("pref_background_color_key", NoteDefaults.getDefaultTag());
        }
        return NoteDefaults.getDefaultTag();
    }

    /**
     * The early-return check compares against the literal "default" when nothing is stored, so
     * saving "default" into empty preferences writes nothing and later reads return
     * NoteDefaults.getDefaultTag().
     */
    public static void saveBackgroundColor(String color) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getString("pref_background_color_key", "default").equals(color)) {
                return;
            }
            sp.edit().putString("pref_background_color_key", color).apply();
            return;
        }
        DebugLog.logMessage("Fail to save background color:" + color);
    }

    /**
     * True when the scale is missing (read as 1.0) or exactly 1.0; false when preferences are
     * unavailable.
     */
    public static boolean isTextScaleDefault() {
        SharedPreferences sp = getNotesPrefs();
        return sp != null && sp.getFloat("pref_text_scale_key", 1.0f) == 1.0f;
    }

    /**
     * Format 2 is rich text and format 1 plain text. A missing key reads as 0 in both checks, so
     * both are false, while getTextFormat falls back to NoteDefaults.getDefaultCount().
     */
    public static boolean isRichTextFormat() {
        SharedPreferences sp = getNotesPrefs();
        return sp != null && sp.getInt("pref_text_format_key", 0) == 2;
    }

    public static boolean isPlainTextFormat() {
        SharedPreferences sp = getNotesPrefs();
        return sp != null && sp.getInt("pref_text_format_key", 0) == 1;
    }

    /**
     * Default comes from NoteDefaults when the key is missing or no context exists.
     */
    public static int getTextFormat() {
        final SharedPreferences prefs = getNotesPrefs();
        if (prefs != null) {
            return prefs.getInt("pref_text_format_key", NoteDefaults.getDefaultCount());
        }
        return NoteDefaults.getDefaultCount();
    }

    /**
     * Compares against a stored value read with default 0, so saving 0 into empty preferences is
     * skipped.
     */
    public static void saveTextFormat(int formatKey) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getInt("pref_text_format_key", 0) == formatKey) {
                return;
            }
            sp.edit().putInt("pref_text_format_key", formatKey).apply();
            return;
        }
        DebugLog.logMessage("Fail to save format:" + formatKey);
    }

    /**
     * Default sort key comes from NoteDefaults.getSortKeyTime(); the setter's change test uses the
     * literal "TIME".
     */
    public static String getFolderSortOrder() {
        final SharedPreferences prefs = getNotesPrefs();
        final String folderOrder = "pref_folder_list_sort_key";
        if (prefs != null) {
            return prefs.getString(folderOrder, NoteDefaults.getSortKeyTime());
        }
        return NoteDefaults.getSortKeyTime();
    }

    /**
     * A change test against the stored value, with "TIME" when unset, avoids a redundant
     * asynchronous write.
     */
    public static void saveFolderSortOrder(String sortValue) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getString("pref_folder_list_sort_key", "TIME").equals(sortValue)) {
                return;
            }
            sp.edit().putString("pref_folder_list_sort_key", sortValue).apply();
            return;
        }
        DebugLog.logMessage("Fail to save folder sort:" + sortValue);
    }

    /**
     * Default order is NoteDefaults.getSortKeyDesc(); the setter's change test assumes "DESC" when
     * unset.
     */
    public static String getNoteSortOrder() {
        final SharedPreferences prefs = getNotesPrefs();
        final String noteOrder = "pref_note_list_sort_key";
        if (prefs != null) {
            return prefs.getString(noteOrder, NoteDefaults.getSortKeyDesc());
        }
        return NoteDefaults.getSortKeyDesc();
    }

    /**
     * Same skip-if-unchanged rule as saveFolderSortOrder, with "DESC" as the unset value.
     */
    public static void saveNoteSortOrder(String sortValue) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getString("pref_note_list_sort_key", "DESC").equals(sortValue)) {
                return;
            }
            sp.edit().putString("pref_note_list_sort_key", sortValue).apply();
            return;
        }
        DebugLog.logMessage("Fail to save sort:" + sortValue);
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public static void saveFullInstall(final boolean isFullInstall) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putBoolean("pref_full_install", isFullInstall).commit();
        } else {
            DebugLog.logMessage("Fail to save full install:" + isFullInstall);
        }
    }

    /**
     * Treats a missing value, or missing preferences, as a full install.
     */
    public static boolean isFullInstall() {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            final boolean isFullInstall = sp.getBoolean(
                    "pref_full_install", true);
            return isFullInstall;
        }
        return true;
    }

    /**
     * Stored synchronously with commit(); isDb25Migrated reads it back with false as the default.
     */
    public static void saveDb25Flag(boolean isFromDb25) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putBoolean("from_db_25", isFromDb25).commit();
        } else {
            DebugLog.logMessage("Fail to save DBVersion25:" + isFromDb25);
        }
    }

    public static boolean isDb25Migrated() {
        SharedPreferences sp = getNotesPrefs();
        return sp != null && sp.getBoolean("from_db_25", false);
    }

    /**
     * Multiplier applied by getScaledLineHeight; the default comes from
     * NoteDefaults.getDefaultScale().
     */
    public static float getTextScale() {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            return sp.getFloat("pref_text_scale_key", NoteDefaults.getDefaultScale());
        }
        return NoteDefaults.getDefaultScale();
    }

    /**
     * Skips the write when the stored scale, 1.0 if unset, is exactly equal.
     */
    public static void saveTextScale(float scale) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            if (sp.getFloat("pref_text_scale_key", 1.0f) == scale) {
                return;
            }
            sp.edit().putFloat("pref_text_scale_key", scale).apply();
            return;
        }
        DebugLog.logMessage("Fail to save scale:" + scale);
    }


    /**
     * Reads the legacy preferences file, not getNotesPrefs, defaulting to the normal footer.
     */
    public static boolean isFooterNormal() {
        if (NotesApplication.getAppContext() != null) {
            final SharedPreferences sp = NotesApplication.getAppContext().getSharedPreferences(
                    "com_draberen_notes", Context.MODE_PRIVATE);
            final boolean normal = sp.getBoolean(
                    "prefs_key_footer_normal", true);
            return normal;
        }
        return true;
    }

    /**
     * Also from the legacy file; false when unset or when no context exists.
     */
    public static boolean isCloudLoggedIn() {
        if (NotesApplication.getAppContext() != null) {
            final SharedPreferences sp = NotesApplication.getAppContext().getSharedPreferences(
                    "com_draberen_notes", Context.MODE_PRIVATE);
            final boolean isCloudLogin = sp.getBoolean(
                    "prefs_key_cloud_login", false);
            return isCloudLogin;
        }
        return false;
    }

    /**
     * Written with apply(); getFileVersionCheck reports -100 when nothing was stored.
     */
    public static void saveFileVersionCheck(int versionCode) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_sensitive_file_version_code_key_check_version", versionCode)
                    .apply();
            return;
        }
        DebugLog.logMessage("Fail to save file version:" + versionCode);
    }

    /**
     * -100 marks "never saved", distinct from a real version code and from getFileVersionCode's
     * default of 0.
     */
    public static int getFileVersionCheck() {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            final int versionCode = sp.getInt(
                    "pref_sensitive_file_version_code_key_check_version", -100);
            return versionCode;
        }
        return -100;
    }

    public static void saveFileVersionCode(int versionCode) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_sensitive_file_version_code_key", versionCode)
                    .apply();
            return;
        }
        DebugLog.logMessage("Fail to save file version:" + versionCode);
    }

    /**
     * Returns 0 when unset or when no context exists.
     */
    public static int getFileVersionCode() {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            final int versionCode = sp.getInt(
                    "pref_sensitive_file_version_code_key", 0);
            return versionCode;
        }
        return 0;
    }

    /**
     * Note count is written with apply(), while the other count setters below use the synchronous
     * commit().
     */
    public static void saveNoteCount(int totalCount) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_note_count_key", totalCount).apply();
            return;
        }
        DebugLog.logMessage("Fail to save note count:" + totalCount);
    }

    /**
     * 0 when nothing was saved or preferences are unavailable; the same fallback holds for every
     * count getter that follows.
     */
    public static int getNoteCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }

        final int noteCount = sp.getInt(
                "pref_note_count_key", 0);

        return noteCount;
    }

    /**
     * Synchronous write with commit(); getMarkdownCount reads the same key back.
     */
    public static void saveMarkdownCount(int markdownCount) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_markdown_count_key", markdownCount).commit();
            return;
        }
        DebugLog.logMessage("Fail to save markdown count:" + markdownCount);
    }

    public static int getMarkdownCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }

        final int markdownCount = sp.getInt(
                "pref_markdown_count_key", 0);

        return markdownCount;
    }

    public static void saveFavoriteCount(int num) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_favorite_count_key", num).commit();
            return;
        }
        DebugLog.logMessage("Fail to save favorite count:" + num);
    }

    public static int getFavoriteCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }
        final int favoriteCount = sp.getInt(
                "pref_favorite_count_key", 0);
        return favoriteCount;
    }

    public static void saveFolderCount(final int folderCount) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_folder_count_key", folderCount).commit();
            return;
        }
        DebugLog.logMessage("Fail to save folder count:" + folderCount);
    }

    public static int getFolderCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }
        final int favoriteCount = sp.getInt(
                "pref_folder_count_key", 0);
        return favoriteCount;
    }

    public static void saveRecycleBinNoteCount(int totalCount) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_note_count_inrecyclebin_key", totalCount).commit();
            return;
        }
        DebugLog.logMessage("Fail to save recyclebin note count:" + totalCount);
    }

    public static int getRecycleBinNoteCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }

        final int noteCount = sp.getInt(
                "pref_note_count_inrecyclebin_key", 0);

        return noteCount;
    }

    public static void savePlainTextCount(int num) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_plain_text_note_key", num).commit();
            return;
        }
        DebugLog.logMessage("Fail to save text count:" + num);
    }

    public static int getPlainTextCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }
        final int plainCount = sp.getInt(
                "pref_plain_text_note_key", 0);
        return plainCount;
    }

    public static void saveRichNoteCount(int num) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_rich_note_key", num).commit();
            return;
        }
        DebugLog.logMessage("Fail to save rich note count:" + num);
    }

    public static int getRichNoteCount() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }
        final int plainCount = sp.getInt(
                "pref_rich_note_key", 0);
        return plainCount;
    }

    /**
     * Integer footer flag, separate from the legacy boolean read by isFooterNormal.
     */
    public static void saveFooterFlag(int intFooter) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_footer_key", intFooter).commit();
            return;
        }
        DebugLog.logMessage("Fail to save footer flag:" + intFooter);
    }

    public static int getFooterFlag() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }
        final int intFooter = sp.getInt(
                "pref_footer_key", 0);
        return intFooter;
    }

    /**
     * Stored with commit(); getMarkdownFlag reads 0 when unset.
     */
    public static void saveMarkdownFlag(int intMarkdown) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putInt("pref_markdown_enable_key", intMarkdown).commit();
            return;
        }
        DebugLog.logMessage("Fail to save markdown flag:" + intMarkdown);
    }

    public static int getMarkdownFlag() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return 0;
        }
        final int intMarkdown = sp.getInt(
                "pref_markdown_enable_key", 0);
        return intMarkdown;
    }

    /**
     * The network-use consent choice, written synchronously; isNetworkGranted treats missing data
     * as not granted.
     */
    public static void saveNetworkGrant(boolean grant) {
        SharedPreferences sp = getNotesPrefs();
        if (sp != null) {
            sp.edit().putBoolean("pref_network_grant_key", grant).commit();
            return;
        }
        DebugLog.logMessage("Fail to save grant flag:" + grant);
    }

    public static boolean isNetworkGranted() {
        SharedPreferences sp = getNotesPrefs();
        if (sp == null) {
            return false;
        }
        final boolean grant = sp.getBoolean(
                "pref_network_grant_key", false);
        return grant;
    }

    /**
     * The editing flag lives in the legacy preferences file and defaults to false.
     */
    public static boolean isNoteEditing() {
        SharedPreferences sharedPref = NotesHelper.getLegacyPrefs();
        if (sharedPref != null) {
            return sharedPref.getBoolean("pref_note_editing", false);
        } else {
            return false;
        }
    }

    /**
     * The locale name is split on '_'; only a two-part name whose language is not "zh" clears the
     * flag. "en_US" is false, while "zh_CN", a bare "en" or a three-part name stay true. When the
     * DeviceUtils2 device check passes, the result is true only if the cloud-sync accounts screen
     * is also installed.
     */
    public static boolean isChineseOnlyLocale(final Context context) {
        String localeName = DeviceUtils2.getLocaleName(context);
        boolean isChineseOnly = true;
        if (!TextUtils.isEmpty(localeName)) {
            String[] locales = localeName.split("_");
            if (locales.length == 2 && !locales[0].equals("zh")) {
                isChineseOnly = false;
            }
        }
        if (DeviceUtils2.isSmartisanOrNotes()) {
            if (!(isChineseOnly && isCloudSyncInstalled(NotesApplication.getAppContext()))) {
                return false;
            }
        }
        return isChineseOnly;
    }

    /**
     * Checks whether the explicit accounts activity of the cloud-sync package resolves on this
     * device.
     */
    private static boolean isCloudSyncInstalled(Context context) {
        Intent cloudSyncIntent = new Intent();
        cloudSyncIntent.setClassName("com.mitara.cloudsync",
                "com.mitara.accounts.AccountsActivity");
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(cloudSyncIntent, 0);
        if (list.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new Gson for each call; the map's values are serialized by their runtime types.
     */
    public static String toJson2(Map<String, ?> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Produces an object with one "images" key holding the list, for example {"images":["a.jpg"]}.
     */
    public static String imagesToJson(ArrayList<String> images) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("images", images);
        return toJson2(extra);
    }

    /**
     * Uses Commons Codec to digest the stream and returns 32 lowercase hex characters, or null
     * when the file cannot be opened or read.
     */
    public static String getFileHexMd5(File file){
        String md5HexStr = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            md5HexStr = new String(Hex.encodeHex(DigestUtils.md5(inputStream)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5HexStr;
    }

    /**
     * inJustDecodeBounds reads only the image header, so no bitmap memory is allocated;
     * outMimeType stays null when the file cannot be decoded.
     */
    public static String getImageMimeType(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return options.outMimeType;
    }

    /**
     * Only URIs whose decoded text starts with "content" are queried; the provider's mime_type
     * column of the first row is returned. Any other URI, an empty cursor, or an error such as a
     * missing column gives null.
     */
    public static String getContentMimeType(Uri uri) {
        String fileType = null;
        try {
            if (uri != null && Uri.decode(uri.toString()).startsWith("content")) {
                ContentResolver contentResolver = NotesApplication.getAppContext().getContentResolver();
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (null != cursor) {
                    try {
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            int bodyIdx = cursor.getColumnIndexOrThrow("mime_type");
                            fileType = cursor.getString(bodyIdx);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileType;
    }

    /**
     * First cuts to 60 UTF-16 chars, then counts width: each CJK code point adds 1 and anything
     * else 0.5, stopping after the code point that reaches 30. So 30 CJK characters, 60 Latin
     * letters, or 20 CJK plus 20 Latin (20 + 10) fit.
     */
    public static String truncateTitle(String source) {
        if (TextUtils.isEmpty(source))
            return source;

        final float width = 30.0f;
        final float half = 0.5f;
        final float unit = 1.0f;

        int totalLen = source.length();
        if (totalLen > 60) {
            source = source.substring(0, 60);
        }

        int[] codePoints = NoteTextUtils.toCodePoints(source);

        float visualWidth = 0;
        StringBuilder sb = new StringBuilder();
        for (int codePoint : codePoints) {
            visualWidth += CharacterUtils.isCjkCodePoint(codePoint) ? unit : half;
            sb.append(Character.toChars(codePoint));
            if (visualWidth >= width) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * On a bad range it logs and rethrows with the text, the bounds and a tag naming the call site
     * added to the message. The cast relies on the Editable's subSequence returning an Editable,
     * as SpannableStringBuilder's does.
     */
    private static Editable safeSubSequence(Editable e, int start, int end, String trackerTag) {
        try {
            return (Editable) e.subSequence(start, end);
        } catch (StringIndexOutOfBoundsException ex) {
            String msg = "editable:" + e + " start:" + start + " end:" + end
                    + " trackerTag:" + trackerTag;
            Log.e("NoteUtil", "StringIndexOutOfBounds " + msg);
            Throwable cause = ex;
            throw new StringIndexOutOfBoundsException(cause.getMessage() + " " + msg);
        }
    }

    /**
     * Start and end offsets read directly by the enclosing class; end is exclusive and never
     * includes the newline itself.
     */
    static class TextRange {
        private int start;
        private int end;
        TextRange(int start, int end) { this.start = start; this.end = end; }
    }

    /**
     * Returns the range of the full lines covered by the selection.
     */
    private static TextRange getSelectedLinesRange(TextView tv) {
        int beginIndex = 0;
        if (tv == null) return new TextRange(0,0);

        int selectionStart = tv.getSelectionStart();
        int selectionEnd = tv.getSelectionEnd();
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        CharSequence overallText = tv.getText();

        CharSequence head = overallText.subSequence(0, start);
        if (head.toString().contains("\n")) {
            beginIndex = start - 1;
            while (true) {
                // Running past offset 0 without hitting a newline falls back to the selection start.
                if (beginIndex < 0) {
                    beginIndex = start;
                    break;
                }
                // The scan starts just before the selection start, so the range begins right after
                // the nearest newline that precedes the selection.
                if (overallText.charAt(beginIndex) == '\n') {
                    beginIndex++;
                    break;
                }
                beginIndex--;
            }
        }

        CharSequence tail = overallText.subSequence(end, tv.length());
        if (tail.toString().contains("\n")) {
            for (int i = end; i < tv.length(); i++) {
                if (overallText.charAt(i) == '\n') {
                    return new TextRange(beginIndex, i);
                }
            }
        } else {
            end = tv.length();
        }
        // Min and max keep start no greater than end in the no-later-newline case.
        return new TextRange(Math.min(beginIndex, end), Math.max(beginIndex, end));
    }

    /**
     * Splits the text around the selected lines into a DragItemList. The start item is the text
     * before those lines, the items are the selected lines, one per line when isTitle is set and
     * one block otherwise, and the end item is the text after them. selectedItems lists start,
     * items and end in that order. Each piece is copied into a SpannableString, which copies the
     * spans, so clearing bold spans changes only the copies.
     */
    public static DragItemList buildRichDocument(
            NotesPicDragHelper.Type type, int gravity, RichEditTextView tv, boolean isTitle, boolean checkBoldSpan) {
        DragItemList richEditInfo = new DragItemList();
        TextRange selectionRange = getSelectedLinesRange(tv);
        int selStart = selectionRange.start;
        int selEnd = selectionRange.end;
        Editable fullEditable = tv.getEditableText();
        Editable selectedContentStream = safeSubSequence(fullEditable, selStart, selEnd, "pos_1");
        int selectedLength = selectedContentStream.length();
        richEditInfo.setStartIndex(selStart);
        richEditInfo.setEndIndex(selEnd);
        // add each row;
        ArrayList<DragItemInfo> infos = new ArrayList<DragItemInfo>();
        if (isTitle) {
            int lastPos = 0;
            int currentPos = 0;
            // Each newline, or the last character, closes a line: "ab\ncd" yields "ab" and then
            // "cd", with the newline left out.
            for (int i = 0; i < selectedLength; i++) {
                if (selectedContentStream.charAt(i) == '\n'
                        || i == selectedLength - 1) {
                    Editable stream =
                            safeSubSequence(selectedContentStream, lastPos, i == selectedLength - 1 ? selectedLength : currentPos, "pos_2");
                    DragItemInfo info = new DragItemInfo();
                    info.setAlignment(gravity);
                    SpannableString ss = new SpannableString(stream);
                    if (checkBoldSpan) {
                        SpanUtils.clearBoldSpans(ss);
                    }
                    info.setText(ss);
                    info.setType(type);
                    infos.add(info);
                    // The next line begins one past the newline that just closed this one.
                    lastPos = currentPos + 1; // skip '\n'
                }
                currentPos++;
            }
        } else {
            Editable replacedStream = safeSubSequence(fullEditable, selStart, selEnd, "pos_3");
            DragItemInfo info = new DragItemInfo();
            info.setAlignment(gravity);
            SpannableString ss = new SpannableString(replacedStream);
            if (checkBoldSpan) {
                SpanUtils.clearBoldSpans(ss);
            }
            info.setText(ss);
            info.setType(type);
            infos.add(info);
        }
        richEditInfo.setItems(infos);

        int length = tv.length();
        /** add full start||end halfLine as attached item in RichEditInfo; */
        if (selStart > 0) {
            Editable startHalf = safeSubSequence(fullEditable, 0, selStart - 1, "pos_4");
            DragItemInfo start = new DragItemInfo();
            start.setAlignment(tv.getGravity());
            start.setText(new SpannableString(startHalf));
            start.setType(tv.getType());
            richEditInfo.setStartItem(start);
        }
        // When selEnd is below the length it points at a newline; starting the end item at selEnd
        // + 1 drops that newline.
        if (selEnd < length) {
            Editable endHalf = safeSubSequence(fullEditable, selEnd + 1, length, "pos_5");
            DragItemInfo end = new DragItemInfo();
            end.setAlignment(tv.getGravity());
            end.setText(new SpannableString(endHalf));
            end.setType(tv.getType());
            richEditInfo.setEndItem(end);
        }
        //selected all text items.
        ArrayList<DragItemInfo> selectedItems = new ArrayList<DragItemInfo>();
        DragItemInfo startItem = richEditInfo.getStartItem();
        if (startItem != null) {
            selectedItems.add(startItem);
        }
        selectedItems.addAll(richEditInfo.getItems());
        DragItemInfo endItem = richEditInfo.getEndItem();
        if (endItem != null) {
            selectedItems.add(endItem);
        }
        richEditInfo.setSelectedItems(selectedItems);
        return richEditInfo;
    }

    /**
     * @return 0 based index.
     */
    public static int getSelectionLineIndex(TextView tv) {
        if (tv != null) {
            int start = Selection.getSelectionStart(tv.getText());
            Layout l = tv.getLayout();
            if (l != null) {
                if (start != -1) {
                    return l.getLineForOffset(start);
                }
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Uses the Layout's visual line start, which differs from getLineStartOffset, whose lines end
     * only at '\n'.
     */
    public static int getSelectionLineStart(TextView tv) {
        if (tv != null) {
            int lineIndex = getSelectionLineIndex(tv);
            Layout l = tv.getLayout();
            if (l != null) {
                return l.getLineStart(lineIndex);
            }
        }
        return 0;
    }

    /**
     * @return cursor offset from the start of its line.
     */
    public static int getCursorColumn(TextView tv) {
        int textCursor = tv == null ? 0 : tv.getSelectionStart();
        if (textCursor == 0) {
            return 0;
        } else {
            return textCursor - getLineStartOffset(tv);
        }
    }

    /**
     * Whole logical line under the cursor without its newline: "ab\ncd" with the cursor at 4 gives
     * "cd".
     */
    public static String getCurrentLineText(TextView tv) {
        if (tv != null) {
            int start = getLineStartOffset(tv);
            int end = getLineEndOffset(tv);

            return tv.getText().subSequence(start, end).toString();
        }
        return "";
    }

    /**
     * tv must be non-null because its selection is read before the null check in
     * getLineStartBefore.
     */
    public static int getLineStartOffset(TextView tv) {
        int start = getLineStartBefore(tv, tv.getSelectionStart());
        return start;
    }

    /**
     * @return start offset of the line that contains cursorPosition.
     */
    public static int getLineStartBefore(TextView tv, int cursorPosition) {
        if (tv != null) {

            int start = 0;
            CharSequence charseq = tv.getText().subSequence(0, cursorPosition);
            for (int i = charseq.length() -1; i >= 0; i--) {
                if (charseq.charAt(i) == '\n') {
                    start = i + 1;
                    return start;
                }
            }

        }
        return 0;
    }

    /**
     * End of the logical line containing the selection start; 0 for a null view.
     */
    public static int getLineEndOffset(TextView tv) {
        if (tv != null) {
            int end = getLineEndAfter(tv, tv.getSelectionStart());
            return end;
        }
        return 0;
    }

    /**
     * Returns the index of the first newline at or after cursorPosition, or the text length when
     * none follows or the position lies beyond the text. In "ab\ncd", position 1 gives 2.
     */
    public static int getLineEndAfter(TextView tv, int cursorPosition) {
        if (tv != null) {
            int end = tv.length();

            if (cursorPosition <= end) {
                CharSequence charseq = tv.getText().subSequence(cursorPosition, end);
                int length = charseq.length();
                for (int i = 0; i < length; i++) {
                    if (charseq.charAt(i) == '\n') {
                        end = cursorPosition + i;
                        return end;
                    }
                }
            }
            return end;
        }
        return 0;
    }

    /**
     * Only the part of the line before the cursor: "ab\ncd" with the cursor at 4 gives "c".
     */
    public static String getCurrentLineContent(TextView tv) {
        if (tv != null) {
            return getTextBeforeOffset(tv, tv.getSelectionStart());
        }
        return "";
    }

    /**
     * Non-positive offsets give "". When offset is inside the text, it moves forward to the next
     * newline if one follows, then returns the text from just after the preceding newline up to
     * that point. In "ab\ncd", offset 1 gives "ab".
     */
    public static String getLineTextAt(TextView tv, int offset) {
        String result = "";
        if (offset > 0 && tv != null) {
            CharSequence allText = tv.getText();
            int allTextLength = tv.length();
            boolean isSelectionStartNotEnd = offset < allTextLength;
            if (isSelectionStartNotEnd) {
                for (int i = offset; i < allTextLength; i++) {
                    if (allText.charAt(i) == '\n') {
                        offset = i;
                        break;
                    }
                }
            } else {
                offset = allTextLength;
            }
            CharSequence cs = allText.subSequence(0, offset);
            for (int i = cs.length() - 1; i >= 0; i--) {
                if (cs.charAt(i) == '\n') {
                    return cs.subSequence(i + 1, offset).toString();
                }
            }
            return cs.toString();
        }
        return result;
    }

    /**
     * Text from the last newline before length up to length; length 0 gives "". In "ab\ncd",
     * length 5 gives "cd".
     */
    public static String getTextBeforeOffset(TextView tv, int length) {
        String result = "";
        if (length != 0) {
            if (tv != null) {
                CharSequence cs = tv.getText().subSequence(0, length);
                for (int i = cs.length() - 1; i >= 0; i--) {
                    if (cs.charAt(i) == '\n') {
                        return cs.subSequence(i + 1, length).toString();
                    }
                }
                return cs.toString();
            }
        }
        return result;
    }

    /**
     * Compares Locale.toString() with the stored value; with nothing stored, the saved value is
     * "", so any locale with a non-empty name counts as changed.
     */
    public static boolean isLocaleChanged(Locale current) {
        return !getSavedLocale().equals(current.toString());
    }

    /**
     * Folder id 3 is the recycle bin, matching getFolderName.
     */
    public static boolean isInRecycleBin() {
        FolderIdName currentFolder = getCurrentFolder();
        return currentFolder.getId() == 3;
    }

    /**
     * Folder id 2 is the star folder.
     */
    public static boolean isInStarFolder() {
        FolderIdName currentFolder = getCurrentFolder();
        return currentFolder.getId() == 2;
    }

    /**
     * Folder id 4 is the calling folder.
     */
    public static boolean isInCallingFolder() {
        FolderIdName currentFolder = getCurrentFolder();
        return currentFolder.getId() == 4;
    }

    /**
     * Above API 23 the system Resources configuration is read, giving the device locale even when
     * the app overrides its own; otherwise the JVM default is used.
     */
    public static Locale getSystemLocale() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    /**
     * Index into the app's language array stored in the legacy preferences file; 0 means follow
     * the system locale.
     */
    private static int getSavedLocaleIndex(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com_draberen_notes",
                Context.MODE_PRIVATE);
        return preferences.getInt("LocaleLanguage", 0);
    }

    /**
     * Builds a Resources for this package in the saved language. Index 0 uses the system locale.
     * Otherwise the array entry is used: a 5-char value splits into language and country, so
     * "zh_TW" becomes ("zh","TW"), and any other value becomes a language-only Locale. If the
     * package lookup fails, the context's own Resources are returned.
     */
    private static Resources getLocalizedResources(Context context) {
        Resources localizedResources = null;
        int index = NotesHelper.getSavedLocaleIndex(context);
        try {
            localizedResources = context.getPackageManager()
                    .getResourcesForApplication(context.getPackageName());
            Configuration configuration = localizedResources.getConfiguration();

            if (index == 0) {
                configuration.locale = getSystemLocale();
            } else {
                String languageArray[] = context.getResources()
                        .getStringArray(R.array.language_current_string);
                String locale = languageArray[index];
                if (locale.length() == 5) {
                    String language = locale.substring(0, 2);
                    String country = locale.substring(3, 5);
                    configuration.locale = new Locale(language, country);
                } else {
                    configuration.locale = new Locale(locale);
                }
            }
            localizedResources.updateConfiguration(configuration, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (localizedResources == null) {
            localizedResources = context.getResources();
        }

        return localizedResources;
    }

    /**
     * Ids 1 to 4 map to fixed localized names. Any other id returns the name last stored by
     * saveCurrentFolder, whichever id was asked for, and the all-notes name when nothing was
     * stored.
     */
    public static String getFolderName(Context context,int folderId) {
        Resources res = NotesHelper.getLocalizedResources(context);
        switch (folderId) {
        case 2:
            return res.getString(R.string.folder_star);
        case 1:
            return res.getString(R.string.folder_all_notes);
        case 3:
            return res.getString(R.string.folder_recycle_bin);
        case 4:
            return res.getString(R.string.folder_calling);
        default:
            SharedPreferences prefs = NotesHelper.getNotesPrefs();
            final String defaultName = res.getString(R.string.folder_all_notes);
            if (null != prefs) {
                return prefs.getString("current_folder_name", defaultName);
            }
            return defaultName;
        }
    }

    public static String getCurrentFolderName(Context context) {
        FolderIdName currentFolder = getCurrentFolder();
        return getFolderName(context, currentFolder.getId());
    }

    /**
     * Returns id 1, all notes, when nothing is saved. The sync id is null when its key is missing
     * and "" only when preferences are unavailable.
     */
    public static FolderIdName getCurrentFolder() {
        String syncId = "";
        int id = 1;
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        if (null != prefs) {
            syncId = prefs.getString("current_folder_sync_id", null);
            id = prefs.getInt("current_folder_id", 1);
        }
        return new FolderIdName(id,syncId);
    }

    /**
     * All three keys go in one editor and one apply(), so they are written together. The folder's
     * name field is stored as its sync id, which getCurrentFolder reads back into the same place.
     */
    public static void saveCurrentFolder(FolderIdName current, final String folderName) {
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        if (null != prefs) {
            prefs.edit().putInt("current_folder_id", current.getId())
                    .putString("current_folder_sync_id", current.getName())
                    .putString("current_folder_name", folderName).apply();
            return;
        }
        DebugLog.logMessage("Fail to save folder info " + folderName + ":" + current.getId());
    }

    /**
     * Checks that the key exists, because getSyncOverTime returns the current time when it is
     * missing and the two cases cannot be told apart there.
     */
    public static boolean hasSyncOverTime() {
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        return (null != prefs) ? prefs.contains("notes_sync_over_time") : false;
    }

    public static long getSyncOverTime() {
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        long overtime = System.currentTimeMillis();
        if (null != prefs) {
            overtime = prefs.getLong("notes_sync_over_time", System.currentTimeMillis());
        }
        return overtime;
    }

    /**
     * "" when nothing is stored or preferences are unavailable.
     */
    public static String getSavedLocale() {
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        if (null != prefs) {
            return prefs.getString("key_locale", "");
        }
        return "";
    }

    public static void saveLocale(Locale locale) {
        SharedPreferences prefs = NotesHelper.getNotesPrefs();
        if (null != prefs) {
            prefs.edit().putString("key_locale", locale.toString()).apply();
        } else {
            DebugLog.logMessage("Fail to update locale");
        }
    }

    /**
     * Main preferences file; null until NotesApplication has a context, which is why nearly every
     * accessor here checks for null.
     */
    public static SharedPreferences getNotesPrefs() {
        if (null != NotesApplication.getAppContext()) {
            return NotesApplication.getAppContext().getSharedPreferences(
                    "com_mitara_notes", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Older preferences file still holding the editing flag, footer and cloud-login flags and the
     * language index.
     */
    public static SharedPreferences getLegacyPrefs() {
        if (null != NotesApplication.getAppContext()) {
            return NotesApplication.getAppContext().getSharedPreferences(
                    "com_draberen_notes", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Error dialog whose settings button opens the sync screen.
     */
    public static void showSyncErrorDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showDialog(activity, listener, R.string.sync_notes_error_message, false);
    }

    /**
     * Same dialog layout with the no-Wi-Fi message; it also leads to the sync screen.
     */
    public static void showNoWifiDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showDialog(activity, listener, R.string.forbiden_sync_without_wifi, false);
    }

    /**
     * Opens the reset-password screen directly instead of showing a dialog.
     */
    public static void showResetPasswordDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        openResetPasswordActivity(activity);
    }

    /**
     * The settings button opens either the sync screen or the accounts screen, and only while the
     * activity is not finishing, since the click can arrive late. The dismiss listener runs
     * however the dialog closes, whether by either button or by cancelling.
     */
    public static void showDialog(final Activity activity, final DialogInterface.OnDismissListener listener,
            final int resourceId, final boolean isAccountsActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sync_notes_error)
            .setMessage(resourceId)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.setting_title_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activity != null && !activity.isFinishing()) {
                        if (!isAccountsActivity) {
                            openSyncActivity(activity);
                        } else {
                            openAccountsActivity(activity);
                        }
                    }
                }
            })
            .setOnDismissListener(listener);
        builder.create().show();
    }

    /**
     * Targets another package's accounts screen explicitly and goes through the resolve check, so
     * a missing app shows a toast. The transition override is applied either way.
     */
    private static void openAccountsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName("com.mitara.cloudsync",
                "com.mitara.accounts.AccountsActivity");
        int[] anim_resource_id = new int[]{0, 1};
        intent.putExtra("anim_resource_id", anim_resource_id);
        intent.putExtra("smartisan_origin_app_tag", "register_login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activity, intent);
        activity.overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    /**
     * Opens this app's sync screen with slide-in and slide-out animations, both as an extra and as
     * the activity transition.
     */
    private static void openSyncActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName(
                        activity.getApplication().getPackageName(),
                        "com.draberen.notes.sync.MainSyncActivity"));
        int[] anim_resource_id = new int[]{R.anim.left_in, R.anim.right_out};
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", anim_resource_id);
        intent.putExtra("smartisan_origin_app_tag", "login_sync");
        startActivity(activity, intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Explicit component inside this package, started through the resolve check like the other
     * screens.
     */
    private static void openResetPasswordActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName(
                        activity.getApplication().getPackageName(),
                        "com.draberen.common.sync.ResetPasswordDialogActivity"));
        startActivity(activity, intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * sort segments based on the start
     */
    public static void sortSegments(List<NoteRange> segments) {
        Collections.sort(segments, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return compareSegments((NoteRange) a, (NoteRange) b);
            }

            public int compareSegments(NoteRange a, NoteRange b) {
                if (a == null && b == null) {
                    return 0;
                } else if (a == null) {
                    return -1;
                } else if (b == null) {
                    return 1;
                } else {
                    if (a.start == b.start) {
                        return 0;
                    } else {
                        if (a.start > b.start) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
            }
        });
    }

    /**
     * merge segments which has intersection
     */
    public static List<NoteRange> mergeSegments(List<NoteRange> segments) {
        sortSegments(segments);
        ArrayList<NoteRange> result = new ArrayList<NoteRange>();
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            NoteRange seg = segments.get(i);
            if (seg == null) {
                continue;
            }
            if (result.isEmpty()) {
                result.add(seg);
            } else {
                NoteRange last = result.get(result.size() - 1);
                int lstart = last.start;
                int lend = last.start + last.length;
                int segStart = seg.start;
                int segEnd = seg.start + seg.length;

                if (segStart > lend) {
                    result.add(seg);
                } else {
                    // The length is stretched so the merged segment ends at the later of the two
                    // ends.
                    last.length = Math.max(segEnd, lend) - lstart;
                }
            }
        }
        return result;
    }

    /**
     * Each info that AttInfo.isMergeableWith accepts after the previous kept one is appended to
     * it, after a newline, with spans preserved. The first info of each run is the object kept and
     * changed; the infos merged into it are dropped.
     */
    public static List<AttInfo> mergeTextInfos(List<AttInfo> infos) {
        ArrayList<AttInfo> results = new ArrayList<AttInfo>();
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            AttInfo last = null;
            if (!results.isEmpty()) {
                last = results.get(results.size() - 1);
            }
            AttInfo info = infos.get(i);
            if (last != null && last.isMergeableWith(info)) {
                SpannableStringBuilder lastContent = new SpannableStringBuilder(last.getText());
                lastContent.append("\n");
                SpanUtils.appendWithSpans(lastContent, info.getText());
                last.setText(lastContent);
            } else {
                results.add(info);
            }
        }
        return results;
    }

    /**
     * For each clip item, non-empty text becomes a text info and the item's URI goes through
     * buildInfosFromUris, with the clip's MIME type at the same index as fallback. Any exception
     * stops processing, but the infos gathered so far are kept. Returns null when nothing was
     * collected, otherwise the serialized note text.
     */
    public static String processClipData(Context context, ClipData clip) {
        List<AttInfo> infos = new ArrayList<AttInfo>();
        try {
            int itemCount = clip.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ClipData.Item item = clip.getItemAt(i);
                Uri uri = item.getUri();
                CharSequence text = item.getText();
                if (!TextUtils.isEmpty(text)) {
                    infos.add(NotesPicDragHelper.createNewTextInfo(context, text.toString()));
                }
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // The URI may be null for text-only items; buildInfosFromUris skips null entries.
                uris.add(uri);
                infos.addAll(buildInfosFromUris(context, uris, clip.getDescription()
                        .getMimeType(i)));
            }
        } catch (Exception e) {

        }
        if (infos.size() <= 0) {
            return null;
        }
        return AttInfoHelper.toText(infos, 0, true);
    }

    /**
     * The MIME type comes from the URI, falling back to the clip type, and URIs with no type are
     * skipped. text/plain files are read into text infos; every other type, not only images,
     * becomes an image info. An exception ends the loop and the infos built so far are returned.
     */
    public static List<AttInfo> buildInfosFromUris(Context context, ArrayList<Uri> uris,
            String clipMimeTpe) {
        List<AttInfo> infos = new ArrayList<AttInfo>();
        if (uris == null) {
            return infos;
        }
        try {
            for (Uri uri : uris) {
                if (uri == null) {
                    continue;
                }
                String mimeType = resolveMimeType(context, uri);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = clipMimeTpe;
                }
                if (TextUtils.isEmpty(mimeType)) {
                    continue;
                }
                if (mimeType.equals("text/plain")) {
                    String text = TextFileUtils.readText(context, uri);
                    if (!TextUtils.isEmpty(text)) {
                        infos.add(NotesPicDragHelper.createNewTextInfo(context, text));
                    }
                } else {
                    infos.add(NotesPicDragHelper.createNewImageInfo(context, uri.toString(), 0, 0));
                }
            }
        } catch (Exception e) {

        }
        return infos;
    }

    public static String resolveMimeType(Context context, Uri uri) {
        if (uri.getScheme() == null) {
            return null;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            return context.getContentResolver().getType(uri);
        }
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
            extension = extension.toLowerCase();
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }
        } else {
            Log.d("NoteUtil", "Could not determine mime type for Uri " + uri);
        }
        return mimeType;
    }

    /**
     * Id 1 is the same all-notes id that getFolderName and getCurrentFolder use.
     */
    public static Folder createAllNotesFolder(Context context) {
        Folder folder = new Folder();
        folder.setId(1);
        folder.setTitle(context.getString(R.string.folder_all_notes));
        return folder;
    }

    /**
     * Display density factor, such as 2.0 for a screen at twice the baseline density.
     */
    public static float getScreenDensity(Context context){
        final float scale = context.getResources().getDisplayMetrics().density;
        return scale;
    }
    /**
     * "" for a null or missing file; otherwise the hex digest from computeFileMd5.
     */
    public static String getFileMd5(File file) {
        String value = "";
        if (file == null || !file.exists()) {
            return value;
        }
        value = computeFileMd5(file.getAbsolutePath());
        return value;
    }

    /**
     * Digests the file in 1 KB reads. BigInteger(1, digest) keeps the number positive, but
     * toString(16) drops leading zeros, so a digest starting 0x0f gives 31 characters instead of
     * the fixed 32 from getFileHexMd5. Returns "" on failure.
     */
    public static String computeFileMd5(String filePath) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            fis.close();
            byte[] b = md.digest();
            bi = new BigInteger(1, b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bi != null ? bi.toString(16) : "";
    }

    /**
     * Returns null when the extra is missing; the result type is taken from the assignment at the
     * call site.
     */
    public static <T> T getExtra(Intent intent, String key) {
        return getExtraOrDefault(intent, key, null);
    }

    /**
     * Returns the extra stored under key, or defaultValue when the intent has no such extra.
     */
    public static <T> T getExtraOrDefault(Intent intent, String key, T defaultValue) {
        try {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                T value = (T) bundle.get(key);
                if (null != value)
                    defaultValue = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Unlike the accessors above, this and the following ones dereference getNotesPrefs()
     * directly, so they need the application context to exist.
     */
    public static String getPermissionDescStatus() {
        return NotesHelper.getNotesPrefs().getString("PERMISSION_DESC_STATUS", null);
    }

    /**
     * Stored asynchronously; getPermissionDescStatus returns null until a value is saved.
     */
    public static void savePermissionDescStatus(String result) {
        NotesHelper.getNotesPrefs().edit().putString("PERMISSION_DESC_STATUS", result).apply();
    }

    public static String getSurveyInfo() {
        return NotesHelper.getNotesPrefs().getString("SURVEY_INFO", null);
    }

    public static void saveSurveyInfo(String result) {
        NotesHelper.getNotesPrefs().edit().putString("SURVEY_INFO", result).apply();
    }

    /**
     * False until saveMobileNetworkTip stores true.
     */
    public static boolean isMobileNetworkTipShown() {
        return NotesHelper.getNotesPrefs().getBoolean("MOBILE_NETWORK_TIP", false);
    }

    public static void saveMobileNetworkTip(final boolean result) {
        NotesHelper.getNotesPrefs().edit().putBoolean("MOBILE_NETWORK_TIP", result).apply();
    }

    /**
     * Constant result; it reads no preferences or device state.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Ids 1, 2 and 4 count as system folders; the recycle bin, id 3, is not included.
     */
    public static boolean isSystemFolder(int id) {
        return id == 2 || id == 1 || id == 4;
    }

    /**
     * Orders the bounds first, so the arguments may come in either order. A value at or above the
     * upper bound gives [lower, upper], a value inside gives [lower, value], and a value below the
     * lower bound leaves [0, 0]. With bounds 2 and 5: value 7 gives [2,5], 4 gives [2,4], 1 gives
     * [0,0].
     */
    public static int[] clampRange(int value, int min, int max) {
        int[] result = new int[2];
        int begin = min > max ? min : max;
        int end = min > max ? max : min;
        if (begin <= value) {
            result[0] = end;
            result[1] = begin;
        } else {
            if (end <= value) {
                result[0] = end;
                result[1] = value;
            }
        }
        return result;
    }

    /**
     * Strict comparison: 99 is true and 100 is false.
     */
    public static boolean isBelow100(int value) {
        return value < 100;
    }
}

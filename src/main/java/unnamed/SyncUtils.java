/*
 * Static helpers built on shared static state. The contexts, the data task id, the last task
 * result and the protocol time live in class fields. Flags, counts, versions and generated ids
 * live in the "cloud_sync" preferences. Within one run, flushState clears the result, each
 * successful task marks it through recordSyncResult, and onSyncFinished reads and clears it to
 * build the broadcast, so those calls must come in that order. Until a context is stored, prefs()
 * gives null and the protocol time falls back to its in-memory value. The rest are stateless
 * checks, header values, and view and bitmap helpers.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draberen.common.accounts.SmartisanAccountManager;

import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

/**
 * Shared helpers of the cloud account and sync code: sync state and flags, the HTTP header values,
 * per-task settings (prefs "cloud_sync"), the result broadcast, validation and small view helpers.
 */
public class SyncUtils {
    /**
     * Every log line goes under this tag, with the caller's tag put in front of the message.
     */
    private static final String TAG = "CloudSync";
    public static final Object SYNC_LOCK = new Object();
    /**
     * Same object as SYNC_LOCK, so code that synchronizes on either name excludes the other.
     */
    public static final Object syncLock = SYNC_LOCK;
    /** The notes authority the result broadcast names (task 3). */
    public static final String NOTES_AUTHORITY = "com.draberen.notet.notesinfo";

    /**
     * Both hold the getApplicationContext() of what callers pass in. appContext stays null until
     * initAppContext, initSyncContext, initTask or prepareSync runs, and prefs() depends on it.
     */
    private static Context appContext;
    private static Context syncContext;
    /**
     * Task id used by disableSync; it stays 3 until initTask replaces it.
     */
    private static int dataTaskId = 3;
    private static String baseUrl;
    /**
     * Set by prepareSync and cleared by clearSyncFlag or resetSyncState; volatile so other threads
     * see the latest write.
     */
    private static volatile boolean syncPending;
    /**
     * Null, or "OK" after recordSyncResult; onSyncFinished treats anything other than "OK" as an
     * error.
     */
    private static volatile String lastResult;
    private static String agreement;
    /**
     * In-memory protocol time, "0" until set; setProtocolTime also persists it once a context is
     * available.
     */
    private static String protocolTime = "0";

    // ---- log ----
    public static void log(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    /** Keeps the protocol_time of a first login (sent back as the Protocol-Time header). */
    public static void logInfo(String time) {
        setProtocolTime(time);
    }

    /** Same as logInfo, from the re-login dialog. */
    public static void logMessage(String time) {
        setProtocolTime(time);
    }

    public static boolean isEqual(Object a, Object b) {
        // Null-safe equality: two nulls are equal, a null and a non-null never are, and otherwise
        // a.equals(b) decides.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    // ---- contexts and set-up ----
    public static void initAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void initSyncContext(Context context) {
        syncContext = context.getApplicationContext();
        // appContext is filled only while it is still null, so a context set earlier through
        // initAppContext keeps priority.
        if (appContext == null) {
            appContext = syncContext;
        }
    }

    public static Context getSyncContext() {
        return syncContext;
    }

    public static void initTask(Context context, int taskId) {
        initAppContext(context);
        dataTaskId = taskId;
    }

    public static void initSync(String url) {
        baseUrl = url;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("cloud_sync", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        // Null before any context is stored, so callers must handle that case, as setProtocolTime
        // and getProtocolTime do.
        return appContext == null ? null : getPreferences(appContext);
    }

    // ---- sync state ----
    /** A sync trigger arrived: the receiver is about to start a data task. */
    public static void prepareSync(Context context) {
        initAppContext(context);
        syncPending = true;
    }

    public static void clearSyncFlag() {
        syncPending = false;
    }

    /** A task is being sent: the previous run's result no longer applies. */
    public static void flushState() {
        lastResult = null;
    }

    public static void resetSyncState() {
        syncPending = false;
    }

    public static void beginAccountSync(Context context) {
        // Stores the sync context and drops any earlier result, which starts a fresh run.
        initSyncContext(context);
        flushState();
    }

    /** Task-level success: keeps the item count shown by the settings screen. */
    public static void recordSyncResult(Context context, Integer taskType, String count) {
        lastResult = "OK";
        // The count is stored per task. For example, task 3 with "12" writes "sync_count3" = "12",
        // which getSyncCount(context, 3) reads back, with "0" as its default.
        getPreferences(context).edit().putString("sync_count" + taskType, count).apply();
    }

    /**
     * The run is over (no task left): tells NotesSyncManager and the list through
     * com.draberen.cloudsync.user_data_sync_result (authority, sync_status, error_code).
     */
    public static void onSyncFinished(Context context) {
        // Reading and clearing happen together, so a second call without a new success reports
        // ERROR.
        String result = lastResult;
        lastResult = null;
        Intent intent = new Intent("com.draberen.cloudsync.user_data_sync_result");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("authority", NOTES_AUTHORITY);
        intent.putExtra("sync_status", "OK".equals(result) ? "OK" : "ERROR");
        // Only failures carry error_code, holding whatever lastResult was, which is null when no
        // task succeeded.
        if (!"OK".equals(result)) {
            intent.putExtra("error_code", result);
        }
        context.sendBroadcast(intent);
    }

    public static boolean isInEditingMode(Context context) {
        return getPreferences(context).getBoolean("editing", false);
    }

    public static String getSyncCount(Context context, int taskId) {
        return getPreferences(context).getString("sync_count" + taskId, "0");
    }

    public static String formatSyncTime(Context context, long time) {
        // Zero or negative times give an empty string instead of a formatted epoch.
        if (time <= 0) {
            return "";
        }
        // Date and time are formatted in the device's own locale formats and joined with a space.
        return DateFormat.getDateFormat(context).format(new Date(time)) + " "
                + DateFormat.getTimeFormat(context).format(new Date(time));
    }

    /** The four server versions: contacts, calendar, notes, nodisturb, read back as "version1".."version4". */
    public static void saveVersions(Context context, String[] versions) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Writes one key per array entry; a shorter array leaves higher-numbered keys as they
        // were.
        for (int i = 0; i < versions.length; i++) {
            editor.putString("version" + (i + 1), versions[i]);
        }
        editor.apply();
    }

    /** Sync request for one task: the broadcast CommonSyncReceiver turns into a data task. */
    public static void requestSync(Context context, int taskId) {
        requestSync(context, taskId, true);
    }

    public static void requestSync(Context context, int taskId, boolean isChecked) {
        Intent intent = new Intent("com.draberen.cloudsync.user_data_sync_changed");
        // The explicit component means only CommonSyncReceiver in this package receives it, even
        // though an action is set too.
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.draberen.common.sync.services.CommonSyncReceiver"));
        // Always marked manual; the two-argument overload passes isChecked as true.
        intent.putExtra("manual", true);
        intent.putExtra("taskId", taskId);
        intent.putExtra("isChecked", isChecked);
        context.sendBroadcast(intent);
    }

    // ---- per-task switches (key 8 = Wi-Fi only) ----
    public static boolean getBoolean(Context context, int key) {
        // Switches are stored as "flag" + key, so key 8 reads "flag8"; all of them default to
        // false.
        return getPreferences(context).getBoolean("flag" + key, false);
    }

    public static void putBoolean(Context context, int key, boolean value) {
        getPreferences(context).edit().putBoolean("flag" + key, value).apply();
    }

    public static boolean getWifiSyncState(Context context, int key) {
        return getBoolean(context, key);
    }

    public static void setSyncFlag(Context context, int taskId) {
        // Stores "pending" + taskId. isLoginFlagSet reads the same key for task 7, so
        // setSyncFlag(context, 7) makes it return true.
        getPreferences(context).edit().putBoolean("pending" + taskId, true).apply();
    }

    public static boolean isLoginFlagSet(Context context, boolean def) {
        return getPreferences(context).getBoolean("pending7", def);
    }

    public static void clearSyncState(Context context) {
        // Clears every key in "cloud_sync", including device_id and option_id, so the next
        // getDeviceId or generateOptionId creates a new id.
        getPreferences(context).edit().clear().apply();
    }

    public static void disableSync(Context context) {
        SmartisanAccountManager manager = SmartisanAccountManager.getInstance(context);
        // Uses dataTaskId, which is 3 unless initTask set another value.
        manager.setSyncEnabled(dataTaskId, false);
    }

    /** The sync adapter framework drives syncs on this build (the accounts have adapters). */
    public static boolean usesSyncAdapter() {
        return true;
    }

    public static boolean isLegacySyncEnabled(Context context) {
        // Defaults to true when the key was never written.
        return getPreferences(context).getBoolean("legacy_sync", true);
    }

    public static void setLegacySyncEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("legacy_sync", enabled).apply();
    }

    public static boolean isAccountAvailable(Context context) {
        return SmartisanAccountManager.getInstance(context).hasAccount();
    }

    public static void setAutoSync(Context context, boolean releaseCheck) {
        // Only stores user_release_check; no sync switch is touched.
        saveReleaseCheck(context, releaseCheck);
    }

    public static void saveReleaseCheck(Context context, boolean releaseCheck) {
        getPreferences(context).edit().putBoolean("user_release_check", releaseCheck).apply();
    }

    /** True once per user and task: the first sync after signing in merges instead of replacing. */
    public static boolean checkFirstLogin(Context context, int taskType, String uid) {
        String key = "first_login" + taskType + "_" + uid;
        // Reads the key, then marks it. For example, task 3 with uid "42" uses "first_login3_42":
        // the first call returns true, and every later call returns false until the prefs are
        // cleared.
        boolean first = !getPreferences(context).getBoolean(key, false);
        getPreferences(context).edit().putBoolean(key, true).apply();
        return first;
    }

    public static String generateOptionId(Context context) {
        // Generated once and then reused until clearOptionId or clearSyncState removes it.
        String id = getPreferences(context).getString("option_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            getPreferences(context).edit().putString("option_id", id).apply();
        }
        return id;
    }

    public static void clearOptionId(Context context) {
        getPreferences(context).edit().remove("option_id").apply();
    }

    public static void logoutAccount(Context context, int taskId, boolean[] notify) {
        // Removes the system account first, then wipes all "cloud_sync" preferences.
        SmartisanAccountManager.getInstance(context).removeAccount(true, null);
        clearSyncState(context);
    }

    // ---- agreement / protocol ----
    public static void setAgreement(String agree) {
        agreement = agree;
    }

    public static void setProtocolTime(String time) {
        // Null or empty input becomes "0", so the stored value is never empty.
        protocolTime = TextUtils.isEmpty(time) ? "0" : time;
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString("protocol_time", protocolTime).apply();
        }
    }

    public static String getProtocolTime() {
        SharedPreferences p = prefs();
        // A persisted value wins; the in-memory one is used only when nothing is stored or no
        // context exists.
        return p != null ? p.getString("protocol_time", protocolTime) : protocolTime;
    }

    public static void setProtocolAgreed(Context context, boolean agreed) {
        getPreferences(context).edit().putBoolean("protocol_agreed", agreed).apply();
    }

    // ---- device ids ----
    public static String getDeviceId(Context context) {
        // Falls back to appContext; with neither context, "" is returned and nothing is stored.
        Context c = context != null ? context : appContext;
        if (c == null) {
            return "";
        }
        SharedPreferences p = getPreferences(c);
        String id = p.getString("device_id", null);
        if (id == null) {
            // A random UUID with its four dashes removed, so 32 hex characters, saved on first
            // use.
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getUdid(Context context) {
        return getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        String saved = getPreferences(context).getString("android_id", null);
        // A saved value overrides the system ANDROID_ID, and the system value is read on every
        // call without being cached.
        return saved != null ? saved : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void saveAndroidId(Context context, String androidId) {
        getPreferences(context).edit().putString("android_id", androidId).apply();
    }

    // ---- HTTP headers ----
    public static String getUserAgent() {
        return CloudSyncUtil.getUserAgent();
    }

    public static String getServerVersion(String url) {
        // Matched by substring in this order, so a url containing both "account" and "sync-cloud"
        // gets the account value; no match gives an empty string.
        if (url.contains("account")) {
            return "20150120.00";
        }
        if (url.contains("sync-cloud") || url.contains("service.example")) {
            return "20150320.00";
        }
        return "";
    }

    public static String getSVerHeader(String url) {
        return getServerVersion(url);
    }

    public static String getDate() {
        return CloudSyncUtil.getHttpDate();
    }

    public static String getDateHeader() {
        return getDate();
    }

    public static SSLSocketFactory getSslSocketFactory() {
        try {
            return CloudSyncUtil.getSslContext().getSocketFactory();
        } catch (Exception e) {
            // Any failure while building the custom context falls back to the platform's default
            // factory.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /** Base64 MD5 of the bytes (the Content-MD5 header). */
    public static String getDigest(byte[] data) {
        try {
            // The 16 MD5 bytes encode to 24 Base64 characters with no line break; null comes back
            // if the digest cannot be made.
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The image type of the bytes, from their header ("png", "jpeg", "gif", "webp"): the Content-type subtype. */
    public static String getChecksum(byte[] data) {
        // Checks leading magic bytes: 0xFF 0xD8 for JPEG and "GIF" for GIF. Anything unmatched
        // falls back to "png", including any input of three bytes or fewer.
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "jpeg";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "gif";
        }
        // The WebP check reads "WEBP" at offsets 8 to 11, so it needs at least 12 bytes, and an
        // 11-byte array never matches.
        if (data.length > 11 && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
            return "webp";
        }
        return "png";
    }

    /** The body of a sync push: its "cmd" (empty means nothing to do). */
    public static String parseSyncPayload(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // "cmd" wins, then "type", then "sync": {"type":"full"} gives "full" and {} gives
            // "sync". Text that is not a JSON object gives null.
            return json.optString("cmd", json.optString("type", "sync"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // ---- network ----
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // 0 means no connected network, 2 means Wi-Fi, and 1 means any other connected type.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static boolean isNetworkConnected(Context context, boolean wifiOnly) {
        int type = getNetworkType(context);
        // With wifiOnly, only type 2 counts; otherwise any connection does.
        return wifiOnly ? type == 2 : type != 0;
    }

    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        return isNetworkConnected(context, wifiOnly);
    }

    public static boolean checkNetwork(Context context) {
        return isNetworkConnected(context, false);
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == 1;
    }

    /** A network the Wi-Fi-only setting allows. */
    public static boolean isSyncNetworkAvailable(Context context) {
        // Flag 8 decides whether a non-Wi-Fi connection is accepted.
        return isNetworkConnected(context, getBoolean(context, 8));
    }

    public static boolean isNetworkAllowed(Context context) {
        return isSyncNetworkAvailable(context);
    }

    // ---- validation ----
    private static final Pattern PHONE = Pattern.compile("^(\\+?\\d{1,4}[- ]?)?1\\d{10}$|^\\+?\\d{6,15}$");

    public static boolean isValidPhone(String phone) {
        // Spaces are removed first. The pattern accepts an optional plus with up to four digits
        // and a separator before an 11-digit number starting with 1, or a bare run of 6 to 15
        // digits with an optional plus. "12345" fails as too short.
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone.replace(" ", "")).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && CloudSyncUtil.isValidPassword(password);
    }

    public static boolean isInvalidId(String id) {
        // Empty, "0" and "-1" all count as no id.
        return TextUtils.isEmpty(id) || "0".equals(id) || "-1".equals(id);
    }

    /** A value that only exists on the device (never sent to the cloud). */
    public static boolean isLocalOnly(String value) {
        return TextUtils.isEmpty(value) || "-1".equals(value);
    }

    // ---- files ----
    public static void deleteFile(Context context, String fileName) {
        CloudSyncUtil.deleteFile(context, fileName);
    }

    public static void deleteCachedFile(Context context, String fileName) {
        // Deletes from the files directory, the same folder getAvatarDir returns; the result of
        // delete is ignored.
        new File(getAvatarDir(context), fileName).delete();
    }

    public static String getAvatarDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static ArrayList<String> listFileNames(File dir) {
        ArrayList<String> names = new ArrayList<>();
        // list() returns null for a missing or unreadable directory, which ends up here as an
        // empty list.
        String[] list = dir.list();
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Gives a note its own copy of a shared attached image: copies it under a new name in the
     * attachment folder and returns that name, or null when the image is not there.
     */
    public static String findImagePath(Context context, String imageName) {
        File source = new File(NotesStorage.ATTACH_FOLDER_PATH, imageName);
        if (!source.isFile()) {
            return null;
        }
        int dot = imageName.lastIndexOf('.');
        // The copy gets a random 32-character name that keeps the original extension. For example,
        // "a.b.png" keeps ".png", while a name without a dot gets no extension.
        String copyName = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : imageName.substring(dot));
        try {
            // Files.copy throws if the target already exists or the copy fails; any exception is
            // logged and null is returned.
            java.nio.file.Files.copy(source.toPath(), new File(NotesStorage.ATTACH_FOLDER_PATH, copyName).toPath());
            return copyName;
        } catch (Exception e) {
            log(TAG, "findImagePath " + e);
            return null;
        }
    }

    public static void savePhone(Context context, String phone) {
        getPreferences(context).edit().putString("phone", phone).apply();
    }

    public static String getSavedPhone(Context context) {
        return getPreferences(context).getString("phone", "");
    }

    public static String getLanguage() {
        // Language and country are joined by "_", as in "en_US"; an empty country leaves a
        // trailing "_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    /** The tag AccountsActivity gives the fragment of a flow type (its getPhoneNumber()). */
    public static String getFragmentTag(int flowType) {
        switch (flowType) {
            case 2177: return "LoginFragment";
            case 2178: return "LoginOrRegisterFragment";
            case 2179: return "PasswordInitFragment";
            case 2180: return "RegisterFragment";
            case 2181: return "UserPromptFragment";
            case 2182: return "SettingFragment";
            case 2183: return "SettingAccountInfoFragment";
            // Unknown flow types fall back to their decimal text as the tag.
            default: return String.valueOf(flowType);
        }
    }

    /** Account screens are opened from the app itself, never redirected elsewhere. */
    public static boolean needsRedirect() {
        return false;
    }

    public static Intent getRedirectIntent() {
        return null;
    }

    // ---- views ----
    public static void hideKeyboard(Context context, View view) {
        CloudSyncUtil.hideKeyboard(context, view);
    }

    public static void hideKeyboardFor(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideKeyboardView(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        CloudSyncUtil.showKeyboard(context, view);
    }

    /** Ends the editing of a field (focus, soft keyboard) before its text is used: the text stays. */
    public static void clearEditText(Context context, EditText editText) {
        editText.clearFocus();
        hideKeyboard(context, editText);
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest integer: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        // Same rounding the other way: 5px at density 1.5 is about 3.33, plus 0.5 gives 3.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toPixelSize(Context context, float size) {
        // Drops the fraction with no density scaling, so 12.9 gives 12.
        return (int) size;
    }

    /** A size in pixels as sp, so the system font scale is not applied twice. */
    public static float getScaledFontSize(Context context, float pxSize) {
        // For example, 42px at a scaledDensity of 3.0 gives 14.
        return pxSize / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // The output is a square with the length of the shorter side, so a 200x100 bitmap gives
        // 100x100.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, which leaves the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the bitmap: a 200x100 bitmap is drawn at x = -50, cropping 50 pixels
        // from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }

    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask) {
        // The output takes the mask's size, and the source is scaled to it without keeping its
        // aspect ratio.
        Bitmap out = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, mask.getWidth(), mask.getHeight(), true), 0, 0, paint);
        // DST_IN keeps the drawn image only where the mask is opaque, scaling its alpha by the
        // mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return out;
    }
}

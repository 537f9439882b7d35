/*
 * Static helpers shared by the sync code: network checks, input validation, keyboard control,
 * device-id lookup with Luhn completion, request header values (user agent, API version, HTTP
 * date), debug logging and a lazily built TLS context. The device id and the SSL context are
 * cached in static fields. Logging is gated by a flag read once at class load from the
 * ro.debuggable system property. FileDownloader uses the header helpers when opening each
 * connection.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class CloudSyncUtil {
    private static String imei;
    private static SSLContext sslContext;

    /**
     * Read once when the class loads; it is true only if the property equals 1.
     */
    public static final boolean isDebuggable = SystemProperties.getInt("ro.debuggable", 0) == 1 ? true:false;

    public static Object lock = new Object();
    /**
     * Wi-Fi wins over mobile when both are connected: netType is 2 for Wi-Fi, 1 for mobile and 0
     * for neither. With wifiOnly true, a phone on mobile data alone gets netType 1 and returns
     * false. A null context returns false.
     */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobileState = null;
        NetworkInfo.State wifiState = null;
        // A failure reading either network is printed and treated like that network being
        // disconnected.
        try {
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                mobileState = mobileInfo.getState();
            }
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                wifiState = wifiInfo.getState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int netType = 0;
        if (wifiState == NetworkInfo.State.CONNECTED) {
            netType = 2;
        } else if (mobileState == NetworkInfo.State.CONNECTED){
            netType = 1;
        }
        boolean result = false;
        if (wifiOnly && netType == 2) {
            result = true;
        } else if (!wifiOnly && netType != 0) {
            result = true;
        }
        return result;
    }

    public static String getFilesPath(final Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * email must not be null, since trim is called on it. The hand-written pattern below applies
     * only on platforms older than API level 8.
     */
    public static boolean isValidEmail(final String email) {
        int sdk = Build.VERSION.SDK_INT;
        final Pattern emailPattern;
        if (sdk >= Build.VERSION_CODES.FROYO)
        {
            emailPattern = Patterns.EMAIL_ADDRESS;
        } else {
            emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
                    + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
        }
        return emailPattern.matcher(email.trim()).matches();
    }

    /**
     * Counts UTF-16 chars with inclusive bounds: lengths 6 and 16 pass, 5 and 17 fail. A null
     * password throws.
     */
    public static boolean isValidPassword(final String password) {
        return (password.length() >= 6 && password.length() <= 16);
    }

    /**
     * Does nothing for a null view; otherwise hides the keyboard tied to the view's window token.
     */
    public static void hideKeyboard(final Context context, final View input) {
        if (input == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public static void showKeyboard(final Context context, final View input) {
        if (input == null) {
            return;
        }
        // Focus is requested first so the input method has a focused target to show the keyboard
        // for.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }


    /**
     *
     * @param context Context from caller, used when reflection fails
     * @return the device id, or null if it cannot be read or is all zeros
     */
    public static String getImei(Context context) {
        // The lookup runs only while the cached value is null; a value it finds is kept for later
        // calls.
        if (imei == null) {
            try {
                // The reflection path calls the static getDefault and, on multi-SIM devices, the
                // slot-indexed getDeviceId for slot 0. Any failure falls back to the context's
                // telephony service, which is skipped when context is null, as in FileDownloader's
                // call.
                Class<?> clsTelephonyManager = Class.forName("android.telephony.TelephonyManager");
                Method methodGetDefault = clsTelephonyManager.getMethod("getDefault");
                Object telephonyManager = methodGetDefault.invoke(clsTelephonyManager);
                boolean multiSim = mitara.util.DualSimUtils.hasMultipleSims();
                if (multiSim) {
                    Method methodGetDeviceId = clsTelephonyManager.getMethod("getDeviceId", new Class[] {Integer.TYPE});
                    imei = (String) methodGetDeviceId.invoke(telephonyManager, 0);
                } else {
                    Method methodGetDeviceId = clsTelephonyManager.getMethod("getDeviceId");
                    imei = (String) methodGetDeviceId.invoke(telephonyManager);
                }
                logDebug("CloudSyncCommonUtil", "get imei through getDeviceId invoke : " + imei);
            } catch (Exception e) {
                if (context != null) {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                }
                logDebug("CloudSyncCommonUtil", " get imei in catch  : " + imei);
            }
        }
        // This post-processing runs on every call. An all-zero id is dropped, so the next call
        // looks it up again. A 14-digit id gains a check digit and is stored, so later calls see
        // 15 digits and do not append again.
        if (imei != null) {
            if (isAllZeros(imei)) {
                imei = null;
            } else if(imei.length() == 14) {
                // append the Luhn check digit to a 14-digit id
                imei = appendLuhnCheckDigit(imei);
            }
        }
        return imei;
    }

    /**
     * Computes the Luhn check digit by doubling digits at odd zero-based indices; for a 14-digit
     * input these are the rightmost digit and every second one leftward. Example: for "12", the
     * sum is 1 plus 2 doubled to 4, giving 5, so the check digit is 10 minus 5, which is 5, and
     * the result is "125".
     */
    public static String appendLuhnCheckDigit(String number) {
        char[] digits = number.toCharArray();
        int sum = 0;
        try {
            int len = digits.length;
            for (int i = 0; i < len; i++) {
                if (i % 2 != 0) {
                    int d = Integer.valueOf(String.valueOf(digits[i])) * 2;
                    // A doubled digit of 10 or more has its two digits added: 7 doubles to 14,
                    // which becomes 1 plus 4, or 5.
                    if (d >= 10) {
                        d = d / 10 + d % 10;
                        sum += d;
                    } else {
                        sum += d;
                    }
                } else {
                    sum += Integer.valueOf(String.valueOf(digits[i]));
                }
            }
        } catch (Exception e) {
            // A non-digit char stops the sum where it is, and a digit is still appended from the
            // partial sum.
            logDebug("CloudSyncCommonUtil", "parser error " + e.getMessage());
        }

        // Example: a sum of 63 leaves 3, so the check digit is 7; a sum ending in 0 gives 0.
        int luhn = sum % 10;
        if (luhn != 0) {
            luhn = 10 - luhn;
        }

        return new StringBuilder(number).append(luhn).toString();
    }

    public static boolean isAllZeros(String imei) {
        // Matches only when every character is '0'.
        Pattern pt = Pattern.compile("[0]*");
        Matcher mc = pt.matcher(imei);
        return mc.matches();
    }

    /**
     * The last field reads a system property, or "unknown" when that property is unset.
     */
    public static String getUserAgent() {
        return "SYNC Client/0.2.1 (Android; " + android.os.Build.MODEL + "; "
                + getSystemProperty("ro.smartisan.version") + ")";
    }

    public static String getSystemProperty(String property) {
        return SystemProperties.get(property, "unknown");
    }


    /**
     * Resolves fileName inside the app files directory. A missing file is ignored, and the delete
     * result is not checked.
     */
    public static void deleteFile(final Context context,String fileName) {
        File file = new File(context.getFilesDir() + "/" + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void logDebug(String tag, String log) {
        // Null and empty messages are dropped; others are logged only on debuggable builds.
        if(TextUtils.isEmpty(log)){
            return;
        }
        if(isDebuggable){
            Log.d(tag, log);
        }
    }

    /**
     * S-Ver header value for the known cloud API endpoints.
     */
    public static String getApiVersion(String url){
        String ret = "";
        // Order matters: the two /v2 prefixes are tested before the bare sync-host prefix, which
        // would also match them. URLs matching none of the prefixes get an empty value.
        if(url.startsWith("https://api-account.vendor.example/v2")){
            ret = "20150120.00";
        }else if(url.startsWith("https://api-sync-cloud.vendor.example/v2")){
            ret = "20150320.00";
        }else if(url.startsWith("https://api-sync-cloud.vendor.example")){
            ret = "20140716.00";
        }
        return ret;
    }

    public static String getHttpDate(){
        Calendar c = Calendar.getInstance();
        Date date = new Date(c.getTimeInMillis());
        // The day name is formatted here in GMT, like the rest of the date.
        SimpleDateFormat format = new SimpleDateFormat("EE, ", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The result is an abbreviated English day name, a comma and a space, then
        // formatHttpDate's day, month, year, time and "GMT", the layout of HTTP Date headers.
        return format.format(date) + formatHttpDate(date);
    }

    public static String formatHttpDate(Date date) {
        // Locale.US keeps month names in English regardless of the device locale. The zone is
        // fixed to GMT so the time matches the literal GMT suffix.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM y HH:mm:ss 'GMT'", Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        format.setTimeZone(timeZone);
        Calendar cal = new GregorianCalendar(timeZone);
        cal.setTimeInMillis(date.getTime());
        return format.format(date);
    }

    /**
     * Synchronized so the context is built once; later calls return the same instance. Key
     * managers are left null, and trust decisions go to the custom trust manager.
     */
    public static synchronized SSLContext getSslContext() throws Exception {
        if (sslContext == null) {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] {new mitara.util.SystemCertTrustManager()}, new SecureRandom());
            sslContext = ctx;
        }
        return sslContext;
    }
}

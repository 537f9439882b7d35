/*
 * Classifies the running device and app from Build fields, a vendor version system property and
 * the app's package name, and also reports chip platform, free external storage, locale text and
 * screen size. Most manufacturer checks are computed once into static finals at class load, and
 * the public getters only return or combine them. Loading the class calls getPackageName on
 * NotesApplication.getAppContext(), so that context must already exist. ToastHelper reads
 * isVendorOrNotesApp to pick its message wording.
 */
package com.mitara.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mitara.notes.NotesApplication;

import java.io.File;
import java.util.Locale;

public class DeviceUtils2 {
    /**
     * Each constant carries the lowercase string that getChipPlatform matches: board names for T1,
     * U1 and T2, product names for T3, T3L and U2; UNKNOWN's value is never matched.
     */
    public enum ChipPlatform {
        T1("msm8974"), U1("msm8916"), T2("msm8992"), T3("surabaya"), T3L("colombo"), U2("s10"),
        UNKNOWN("unknown");

        public String value;

        ChipPlatform(String v) {
            value = v;
        }
    }

    /**
     * Both sizes stay zero until updateScreenSize runs, and each later call overwrites them.
     */
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Starts empty and changes only through setChannel.
     */
    private static String channel = "";

    /**
     * True only when the package name equals this exact string; it is computed once, at class
     * load.
     */
    private static final boolean isNotesApp = TextUtils.equals(
        NotesApplication.getAppContext().getPackageName(), "com.mitara.notes");
    /**
     * All three of manufacturer, board and product must match, each ignoring case.
     */
    private static final boolean isSamsungMsm8998 =
        "samsung".equalsIgnoreCase(Build.MANUFACTURER) &&
        "msm8998".equalsIgnoreCase(Build.BOARD) &&
        "dream2qltezc".equalsIgnoreCase(Build.PRODUCT);
    private static final boolean isOppo = "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    private static final boolean isOppoSdm845 = "OPPO".equalsIgnoreCase(Build.MANUFACTURER) &&
                "sdm845".equalsIgnoreCase(Build.BOARD) &&
                "PAFM00".equalsIgnoreCase(Build.PRODUCT);
    private static final boolean isXiaomi = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    private static final boolean isMeizu = "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    private static final boolean isOnePlus = "ONEPLUS".equalsIgnoreCase(Build.MANUFACTURER);
    /**
     * True when the manufacturer matches any of the four names, ignoring case.
     */
    private static final boolean isVendorFamily = "smartisan".equalsIgnoreCase(Build.MANUFACTURER) ||
        "Rock".equalsIgnoreCase(Build.MANUFACTURER) ||
        "XXX".equalsIgnoreCase(Build.MANUFACTURER) ||
        "deltainno".equalsIgnoreCase(Build.MANUFACTURER);

    /**
     * Reads the default display's metrics into the shared fields, so the values depend on the
     * display state at the moment of the call.
     */
    public static void updateScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * Parses the first three characters of the property, with "1.3" when it is unset: "1.4.0"
     * gives 1.4, so true, and the default gives 1.3, so false. A value under three characters or
     * not numeric throws, and the catch returns false.
     */
    public static boolean isVendorOs14() {
        boolean result = false;
        try {
        	String smartVersion = SystemPropertyUtils.getProperty("ro.smartisan.version", "1.3").substring(0, 3);
            float os_version = Float.parseFloat(smartVersion);
            if(os_version >= 1.4f){
                result = true;
            }
            return result;
        } catch(Exception e) {
            return result;
        }
    }

    /**
     * Same parsing as isVendorOs14 with a 1.5 threshold, so "1.4.3" gives false here but true
     * there.
     */
    public static boolean isVendorOs15() {
        boolean result = false;
        try {
        	String smartVersion = SystemPropertyUtils.getProperty("ro.smartisan.version", "1.3").substring(0, 3);
            float os_version = Float.parseFloat(smartVersion);
            if(os_version >= 1.5f){
                result = true;
            }
            return result;
        } catch(Exception e) {
            return result;
        }
    }

    /**
     * Unlike the other checks, this comparison is case-sensitive.
     */
    public static boolean isYuLong() {
        return "YuLong".equals(Build.MANUFACTURER);
    }

    /**
     * Returns available space in MiB, or 0 when storage is not mounted. Reflection picks the long
     * getters when StatFs has them, else the int ones. Example: 1,000,000 blocks of 4096 bytes
     * gives 4,096,000,000 / 1024 / 1024 = 3906, since integer division drops the fraction.
     */
    public static long getSdCardSize() {
        long size = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = 0;
            if (ReflectionUtils.hasMethod("android.os.StatFs", "getBlockSizeLong", null)) {
                blockSize = sf.getBlockSizeLong();
            } else {
                blockSize = sf.getBlockSize();
            }
            long availCount = 0;
            if (ReflectionUtils.hasMethod("android.os.StatFs", "getAvailableBlocksLong", null)) {
                availCount = sf.getAvailableBlocksLong();
            } else {
                availCount = sf.getAvailableBlocks();
            }
            size = availCount * blockSize / 1024 / 1024;
            DebugLog.logDebug("readSDCard Size " + size + "M");
        }
        return size;
    }

    public static File getExternalCache(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * Builds language and country from the configuration's locale, e.g. "en" and "US" give
     * "en_US"; an empty country gives "en_".
     */
    public static String getLocaleName(Context context) {
        Locale locale = Locale.getDefault();
        locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage()+"_"+locale.getCountry();
    }

    public static void setChannel(String channel) {
        DeviceUtils2.channel = channel;
    }

    /**
     * Board and product are lowercased, so matching ignores case, and the first match wins: a
     * board of "MSM8916" gives U1 whatever the product is.
     */
    public static ChipPlatform getChipPlatform() {
        String board = Build.BOARD.toLowerCase();
        String product = Build.PRODUCT.toLowerCase();
        if ("msm8974".equals(board)) {
            return ChipPlatform.T1;
        } else if ("msm8916".equals(board)) {
            return ChipPlatform.U1;
        } else if ("msm8992".equals(board)) {
            return ChipPlatform.T2;
        } else if ("surabaya".equals(product)) {
            return ChipPlatform.T3;
        } else if ("colombo".equals(product)) {
            return ChipPlatform.T3L;
        } else if ("s10".equals(product)) {
            return ChipPlatform.U2;
        }
        return ChipPlatform.UNKNOWN;
    }

    public static boolean isMeizu() {
        return isMeizu;
    }

    public static boolean isOnePlus() {
        return isOnePlus;
    }

    private static boolean isOppoSdm845() {
        return isOppoSdm845;
    }

    /**
     * Always false: no device is reported as unsupported.
     */
    public static boolean isUnsupportedDevice() {
        return false;
    }

    public static boolean isSamsungMsm8998() {
        return isSamsungMsm8998;
    }

    public static boolean isOppo() {
        return isOppo;
    }

    public static boolean isVendorOrNotesApp() {
        return isNotesApp || isVendorFamily;
    }

    public static boolean isSmartisanOrNotes() {
        return isVendorOrNotesApp();
    }

    public static boolean isVendorDevice() {
        return isVendorFamily;
    }

    /**
     * Re-reads the system property on every call through isVendorOs14.
     */
    public static boolean isMitaRa14() {
        return isVendorOs14();
    }

    /**
     * True only outside the vendor family and the notes package, not on OnePlus, and not on Oppo
     * unless it is the sdm845 PAFM00 model. A Xiaomi device gives true; a generic Oppo gives
     * false.
     */
    public static boolean isPlainAndroid() {
        return !isVendorOrNotesApp() && !isOnePlus() && (!isOppo() || isOppoSdm845());
    }
}

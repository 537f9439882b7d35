/*
 * Static helpers that read and write the app's settings, opening the same preferences file on
 * every call, and that turn a stored language index into a Locale on a Context's resources. The
 * language index is the one piece of shared state. setLocaleLanguage stores it and applyLocale
 * resolves an index into a locale. getEffectiveLanguage maps an index of 0 onto a code from 1 to 4
 * using the system language, and the isEnglish to isChinese checks compare against that code.
 */
package com.draberen.notet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * All settings live in the "com_draberen_notes" preferences file, opened in private mode (0).
 * Each getter's default is the value a fresh install sees.
 */
public class AppPrefs {

    /**
     * Returns true until false is stored under this key.
     */
    public static boolean isFirstEnter(Context context) {
        return context.getSharedPreferences("com_draberen_notes", 0).getBoolean("prefs_key_first_enter", true);
    }

    public static boolean isPlanEnabled(Context context) {
        return context.getSharedPreferences("com_draberen_notes", 0).getBoolean("prefs_key_plan_enable", true);
    }

    /**
     * commit() writes synchronously and returns only once the value is stored. The cloud-login and
     * SDK-30 setters use apply() instead, which writes in the background.
     */
    public static void setPlanEnabled(Context context, boolean z) {
        context.getSharedPreferences("com_draberen_notes", 0).edit().putBoolean("prefs_key_plan_enable", z).commit();
    }

    public static String getAppPassword(Context context) {
        return context.getSharedPreferences("com_draberen_notes", 0).getString("prefs_key_app_password", "");
    }

    public static boolean isFooterNormal(Context context) {
        return context.getSharedPreferences("com_draberen_notes", 0).getBoolean("prefs_key_footer_normal", true);
    }

    public static void setFooterNormal(Context context, boolean z) {
        context.getSharedPreferences("com_draberen_notes", 0).edit().putBoolean("prefs_key_footer_normal", z).commit();
    }

    public static void setCloudLogin(Context context, boolean z) {
        context.getSharedPreferences("com_draberen_notes", 0).edit().putBoolean("prefs_key_cloud_login", z).apply();
    }

    public static void setUpgradeSdk30(Context context, boolean z) {
        context.getSharedPreferences("com_draberen_notes", 0).edit().putBoolean("prefs_key_upgrade_sdk_30", z).apply();
    }

    /**
     * Defaults to false, unlike the other boolean getters here, which default to true.
     */
    public static boolean isUpgradeSdk30(Context context) {
        return context.getSharedPreferences("com_draberen_notes", 0).getBoolean("prefs_key_upgrade_sdk_30", false);
    }

    public static void setLocaleLanguage(Context context, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com_draberen_notes", 0).edit();
        edit.putInt("LocaleLanguage", i);
        edit.commit();
    }

    /**
     * 0 means follow the system language. Any other value is an index into the
     * language_current_string array that applyLocale reads.
     */
    public static int getLocaleLanguage(Context context) {
        return context.getSharedPreferences("com_draberen_notes", 0).getInt("LocaleLanguage", 0);
    }

    /**
     * i indexes language_current_string, so an index at or past the array's length throws. Index 0
     * never touches the array and takes the system locale instead.
     */
    public static void applyLocale(Context context, int i) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (i == 0) {
            configuration.locale = LocaleUtils.getSystemLocale();
        } else {
            String str = context.getResources().getStringArray(com.mitara.notes.base.R.array.language_current_string)[i];
            // A five-character entry is read as language, separator, then country. For example, an
            // entry of the form "xx-YY" becomes new Locale("xx", "YY"), built from characters 0 to
            // 1 and 3 to 4. An entry of any other length is passed whole as the language.
            if (str.length() == 5) {
                String substring = str.substring(0, 2);
                configuration.locale = new Locale(substring, str.substring(3, 5));
            } else {
                configuration.locale = new Locale(str);
            }
        }
        // Only this Context's Resources get the new configuration, and strings fetched from them
        // afterwards use the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static boolean isEnglish(Context context) {
        return getEffectiveLanguage(context) == 1;
    }

    public static boolean isJapanese(Context context) {
        return getEffectiveLanguage(context) == 2;
    }

    public static boolean isKorean(Context context) {
        return getEffectiveLanguage(context) == 3;
    }

    public static boolean isChinese(Context context) {
        return getEffectiveLanguage(context) == 4;
    }

    /**
     * Codes are 1 English, 2 Japanese, 3 Korean and 4 Chinese, matching the is checks, and a
     * stored 5 also counts as Chinese. For index 0 the system language decides. A system language
     * not listed leaves the result at 0, so every is check returns false. A null system locale is
     * treated as Chinese.
     */
    private static int getEffectiveLanguage(Context context) {
        int localeLanguage = getLocaleLanguage(context);
        if (localeLanguage == 0) {
            Locale systemLocale = LocaleUtils.getSystemLocale();
            String language = systemLocale != null ? systemLocale.getLanguage() : "zh";
            if (language.equals("en")) {
                localeLanguage = 1;
            }
            if (language.equals("ja")) {
                localeLanguage = 2;
            }
            if (language.equals("ko")) {
                localeLanguage = 3;
            }
            // Chinese returns at once. The earlier ifs only set the value returned below, and at
            // most one of them can match.
            if (language.equals("zh")) {
                return 4;
            }
            return localeLanguage;
        } else if (localeLanguage == 5) {
            return 4;
        } else {
            return localeLanguage;
        }
    }
}

/*
 * Reads and writes app settings in one private SharedPreferences file and turns the stored
 * language choice into a locale. The language value is an index: 0 follows the system locale, and
 * other values pick an entry of the language_current_string array in applyLocale. getLanguageCode
 * folds both cases into the codes behind the isEnglish-style checks. Some setters use commit,
 * which writes before returning, and others use apply, which writes in the background.
 */
package com.draberen.notes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Static accessors for the shared "com_draberen_notes" preferences file; all use private mode,
 * written as 0 or MODE_PRIVATE.
 */
public class AppPreferences {

    public static boolean isFirstEnter(Context context) {
        return context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).getBoolean("prefs_key_first_enter", true);
    }

    public static boolean isPlanEnable(Context context) {
        return context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).getBoolean("prefs_key_plan_enable", true);
    }

    public static void setPlanEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).edit();
        editor.putBoolean("prefs_key_plan_enable",enable).commit();
    }

    public static String getAppPassword(Context context) {
        return context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).getString("prefs_key_app_password", "");
    }

    public static boolean isFooterNormal(Context context) {
        return context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).getBoolean("prefs_key_footer_normal", true);
    }

    public static void setFooterNormal(Context context, boolean isFooterNormal) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).edit();
        editor.putBoolean("prefs_key_footer_normal",isFooterNormal).commit();
    }

    public static void setCloudLogin(Context context, boolean login) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).edit();
        editor.putBoolean("prefs_key_cloud_login",login);
        editor.apply();
    }

    public static void setUpgradeSdk30(Context context, boolean isUpgradeSdk30) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).edit();
        editor.putBoolean("prefs_key_upgrade_sdk_30",isUpgradeSdk30);
        editor.apply();
    }

    /**
     * Defaults to false, unlike the other boolean getters here, which default to true.
     */
    public static boolean isUpgradeSdk30(Context context) {
        return context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).getBoolean("prefs_key_upgrade_sdk_30",false);
    }

    public static void setLocaleLanguage(Context context, int languageCode) {
        SharedPreferences sp = context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("LocaleLanguage", languageCode);
        ed.commit();
    }

    public static int getLocaleLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE);
        // 0 when never set, which means follow the system locale.
        return sp.getInt("LocaleLanguage", 0);
    }



    public static void applyLocale(Context context, int localeLanguage) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();

        if(localeLanguage == 0) {
            configuration.locale = LocaleUtils.getSystemLocale();
        } else {
            // The stored value indexes the array directly, so it must be below the array length;
            // index 0 is never read here because 0 takes the system branch.
            String language = context.getResources().getStringArray(com.mitara.notes.base.R.array.language_current_string)[localeLanguage];
            // A five-character entry is read as language, separator, country: for example "zh-TW"
            // gives language "zh" from characters 0-1 and country "TW" from characters 3-4. Any
            // other length is used whole as the language.
            if (language.length() == 5) {
                String country, lang;
                country = language.substring(3, 5);
                lang = language.substring(0, 2);
                configuration.locale = new Locale(lang, country);
            } else {
                configuration.locale = new Locale(language);
            }
        }
        // The Configuration held by the resources was changed in place above; updateConfiguration
        // pushes it back so later lookups through this context's resources use the new locale.
        res.updateConfiguration(configuration, metrics);
    }

    public static boolean isEnglish(Context context) {
        return getLanguageCode(context) == 1;
    }

    public static boolean isJapanese(Context context) {
        return getLanguageCode(context) == 2;
    }

    public static boolean isKorean(Context context) {
        return getLanguageCode(context) == 3;
    }

    public static boolean isChinese(Context context) {
        return getLanguageCode(context) == 4;
    }

    /**
     * 1 - EN
     * 2 - JA
     * 3 - KO
     * 4 - ZH
     * 0 - any other system language
     */
    private static int getLanguageCode(Context context) {
        int languageCode = AppPreferences.getLocaleLanguage(context);
        if (languageCode == 0) {
            //0 means follow system locale language
            Locale locale = LocaleUtils.getSystemLocale();
            String systemDefaultLanguage = null;

            // A null system locale is treated as Chinese, so it yields 4.
            if(locale != null) systemDefaultLanguage = locale.getLanguage();
            else systemDefaultLanguage = "zh";

            // The checks are separate ifs, but at most one can match. A system language outside
            // these four leaves the code at 0, so every isX method returns false.
            if (systemDefaultLanguage.equals("en"))
                languageCode = 1;
            if (systemDefaultLanguage.equals("ja"))
                languageCode = 2;
            if (systemDefaultLanguage.equals("ko"))
                languageCode = 3;
            if (systemDefaultLanguage.equals("zh"))
                languageCode = 4;

        } else if (languageCode == 5) {
            //5 is treated as ZH
            languageCode = 4;
        }

        // Stored values 1 to 4 pass through unchanged, as does any larger value, which then
        // matches none of the checks.
        return languageCode;
    }

}

/*
 * Supplies the system locale and answers whether the app shows English, taking the saved language
 * value into account.
 */
package com.draberen.notes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getSystemLocale() {
        Locale locale = null;
        // Above Android M the locale comes from the system resources rather than the app's
        // resources, which applyLocale rewrites; on M and earlier Locale.getDefault() is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static boolean isEnglishLocale(Context context) {
        if (context != null) {
            int languageCode = AppPreferences.getLocaleLanguage(context);
            if (languageCode == 1) { //English
                return true;
            } else if (languageCode == 0) {  //Auto
                Locale locale = getSystemLocale();
                if (locale != null) {
                    String lan = locale.getLanguage();
                    if (!TextUtils.isEmpty(lan) && lan.equals("en")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

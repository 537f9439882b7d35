/*
 * Finds the system locale and decides whether the app counts as English, from the stored language
 * index or, when that index is 0, from the system language.
 */
package com.draberen.notet;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    public static Locale getSystemLocale() {
        // Above API 23 this reads the system-wide Resources configuration rather than this
        // process's default Locale.
        if (Build.VERSION.SDK_INT > 23) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    /**
     * A null context gives false. Only stored index 1, or index 0 with an "en" system language,
     * returns true.
     */
    public static boolean isEnglishLocale(Context context) {
        if (context != null) {
            int localeLanguage = AppPrefs.getLocaleLanguage(context);
            if (localeLanguage == 1) {
                return true;
            }
            if (localeLanguage == 0) {
                Locale systemLocale = getSystemLocale();
                if (systemLocale != null) {
                    String currentlanguage = systemLocale.getLanguage();
                    if (!TextUtils.isEmpty(currentlanguage) && currentlanguage.equals("en")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

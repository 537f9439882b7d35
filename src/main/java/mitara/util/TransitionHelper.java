/*
 * Builds activity transition options. makeViewOptions forwards to makeActivityOptions with a null
 * activity, and that method returns null, so both builders give null for any arguments. The class
 * also holds a package-name list and a content URI, both set once at class load.
 */
package mitara.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TransitionHelper {
    /**
     * Eleven package names are added in the static block below, the same names in the same order
     * as the list in DrawableSizeUtil.
     */
    private static List<String> SPECIAL_APPS = new ArrayList<String>();
    static {
        SPECIAL_APPS.add("com.mitara.calculator");
        SPECIAL_APPS.add("com.mitara.gamestore");
        SPECIAL_APPS.add("com.mitara.weather");
        SPECIAL_APPS.add("com.mitara.notes");
        SPECIAL_APPS.add("com.android.email");
        SPECIAL_APPS.add("com.mitara.recharge");
        SPECIAL_APPS.add("com.android.musicfx");
        SPECIAL_APPS.add("com.mitara.recorder");
        SPECIAL_APPS.add("com.mitara.cloudgallery");
        SPECIAL_APPS.add("com.mitara.textboom");
        SPECIAL_APPS.add("com.sohu.inputmethod.sogou.chuizi");
    }
    /**
     * Parsed once, when the class loads.
     */
    private static final Uri ACCOUNT_CENTER_URI = Uri.parse("content://com.mitara.cloudsync.accountcenter");
    public static void startWithAnimation(Activity activity, View view, Intent intent, int enterResId, int exitResId, int enterDuration, float startScale) {
    }

    @Deprecated
    public static Pair<Intent, Bundle> makeViewOptions(View view, Intent intent, int enterResId, int exitResId, int enterDuration, float startScale) {
        // Passes null for the activity, and the result is null whatever the other arguments are.
        return makeActivityOptions(null, view, intent, enterResId, exitResId, enterDuration, startScale);
    }

    public static Pair<Intent, Bundle> makeActivityOptions(Activity activity, View view,
                                                        Intent intent, int enterResId, int exitResId, int enterDuration, float startScale) {
        return null;

    }
}

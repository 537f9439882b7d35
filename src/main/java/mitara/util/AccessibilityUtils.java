/*
 * Checks whether any id from the accessibility_talkback_apps string array appears in the secure
 * setting that lists enabled accessibility services.
 */
package mitara.util;

import android.content.Context;
import android.provider.Settings;

import mitara.R;

public class AccessibilityUtils {

    /**
     * Check if TalkBack enabled.
     *
     * @param context Context.
     * @return <code>True</code> if TalkBack enabled.
     */
    public static boolean isTalkBackEnabled(Context context) {
        boolean enabled = false;
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        // This is a plain substring test, so an id matches anywhere in the setting, including
        // inside a longer component name. A null setting has already returned false above.
        for (String id : context.getResources().getStringArray(R.array.accessibility_talkback_apps)) {
            if (services.contains(id)) {
                return true;
            }
        }
        return enabled;
    }

}

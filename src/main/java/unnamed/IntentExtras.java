/*
 * Puts the constant "phone" as a string extra under the caller's key, skipping null intents.
 */
package unnamed;

import android.content.Intent;

public class IntentExtras {
    public static void putPhoneExtra(Intent intent, String key, String value) {
        if (intent != null) {
            intent.putExtra(key, "phone");
        }
    }
}

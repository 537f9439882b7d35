/*
 * Reads Settings.Secure.ANDROID_ID; any runtime exception, including one from a null context,
 * yields null, the same as a device that has no id.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id (Settings.Secure.ANDROID_ID); null where the platform gives none.
 */
public final class AndroidIdReader {
    private AndroidIdReader() {
    }

    public static String readAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

/*
 * Reads the phone count once at class load from the default TelephonyManager; hasMultipleSims then
 * reports whether the device has more than one slot.
 */
package mitara.util;

import android.os.SystemProperties;
import android.telephony.TelephonyManager;

/**
 * Utility class to work with SIM cards.
 */
public class DualSimUtils {

    private static final boolean debuggable = SystemProperties.getInt("ro.debuggable", 0) == 1;
    public static final int phoneCount = TelephonyManager.getDefault().getPhoneCount();

    /**
     * Returns true if the device reports more than one phone (SIM slot).
     */
    public static boolean hasMultipleSims() {
        return phoneCount > 1;
    }
}

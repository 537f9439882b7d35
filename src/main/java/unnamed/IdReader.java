/*
 * Three lookups share one pattern: take the TelephonyManager from the config and return null when
 * it is absent. Any runtime exception from the platform call also becomes null, so the header is
 * built without that value.
 */
package unnamed;

import android.telephony.TelephonyManager;

import com.bytedance.bdinstall.InstallConfig;

/**
 * SIM and carrier values for the register header, read from the config's TelephonyManager;
 * null where there is none or the platform refuses.
 */
public final class IdReader {
    private IdReader() {
    }

    public static String getSimRegion(InstallConfig config) {
        TelephonyManager tm = config.getTelephonyManager();
        try {
            return tm == null ? null : tm.getSimCountryIso();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String readCarrier(InstallConfig config) {
        TelephonyManager tm = config.getTelephonyManager();
        try {
            return tm == null ? null : tm.getNetworkOperatorName();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String readMccMnc(InstallConfig config) {
        TelephonyManager tm = config.getTelephonyManager();
        try {
            // The platform gives the mobile country code and network code joined as one string.
            return tm == null ? null : tm.getNetworkOperator();
        } catch (RuntimeException e) {
            return null;
        }
    }
}

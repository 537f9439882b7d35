/*
 * Contract for vendor sources that report a name, a support check, and an oaid with a
 * limit-tracking flag.
 */
package unnamed;

import android.content.Context;

/**
 * @ClassName: IdProvider2
 */
interface IdProvider2 {
    class IdInfo {
        String   oaid;
        boolean limitTracking;
    }

    String getName();

    boolean isSupported(Context context);

    IdInfo getIds(Context context);
}

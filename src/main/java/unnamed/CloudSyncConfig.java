/*
 * Holds a static, process-wide token string and a clearToken entry point.
 */
package unnamed;

import android.content.Context;

public class CloudSyncConfig {
    public static String token = "";

    public static void clearToken(final Context context, String email){
    }
}

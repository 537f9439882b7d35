/*
 * Builds the Bundle that carries one event through the batcher and binder. It stamps the event
 * with the current time, the shared data type and a version string.
 */
package mitara.app.tracker;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

public class TransportFactory {
    public static Bundle createBundle(String eventId, String eventData, int level, boolean isStatus, boolean userPlan) {
        Bundle bundle = new Bundle();
        bundle.putString("event_id", eventId);
        bundle.putString("event_data", eventData);
        bundle.putInt("leveral", level);
        bundle.putLong("time_stamp", System.currentTimeMillis());
        bundle.putBoolean("is_status", isStatus);
        bundle.putInt("data_type", TrackerConstants.dataType);
        // getVersionName yields the app's versionCode as text, empty text for user-plan events, or
        // null when the lookup fails.
        bundle.putString("version_name", getVersionName(userPlan));
        return bundle;
    }

    public static String getVersionName(boolean userPlan) {
        String strVersion = "";
        if (!userPlan) {
            try {
                // Reads the version code of the package that the agent's Application belongs to;
                // for example, versionCode 12 gives "12".
                PackageInfo packageInfo = TrackerAgent.getInstance().getContext().getPackageManager().getPackageInfo(TrackerAgent.getInstance().getContext().getPackageName(), 0);
                strVersion = strVersion + packageInfo.versionCode;
            } catch (Exception e) {
                Log.d("Agent_TransportFactory", "get null version name  with: " + e.getMessage());
                return null;
            }
        }
        return strVersion;
    }
}

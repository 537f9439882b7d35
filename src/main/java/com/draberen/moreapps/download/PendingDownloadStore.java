/*
 * Keeps a queue of package and location names in the "download_pending" preferences as two strings
 * joined by "##". addPending appends to it, and takePending reads and empties it.
 */
package com.draberen.moreapps.download;

import android.content.Context;
import android.content.SharedPreferences;

public class PendingDownloadStore {
    /**
     * The add is skipped if either name already appears anywhere in its stored string, which is a
     * substring match. Both strings always grow together, so their entries stay aligned by
     * position.
     */
    public static void addPending(Context context, String pkgName, String locName) {
        SharedPreferences prefs = context.getSharedPreferences("download_pending", Context.MODE_PRIVATE);
        String pendingPkgNames = prefs.getString("package_names", "##");
        String pendingLocNames = prefs.getString("location_names", "##");
        if (pendingPkgNames.contains(pkgName) || pendingLocNames.contains(locName)) {
            return;
        }
        String newPkgNames = pendingPkgNames + pkgName + "##";
        String newLocNames = pendingLocNames + locName + "##";
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("package_names", newPkgNames);
        edit.putString("location_names", newLocNames);
        edit.commit();
    }

    /**
     * Returns the package names at [0] and the locations at [1]. Because addPending starts from
     * "##", "##a##b##" splits to ["", "a", "b"], so index 0 is empty. After clearing, the stored
     * "" splits to [""].
     */
    public static String[][] takePending(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("download_pending", Context.MODE_PRIVATE);
        String pedingPkgNames = prefs.getString("package_names", "");
        String pedingLocNames = prefs.getString("location_names", "");
        String[][] result = new String[][]{pedingPkgNames.split("##"),
                pedingLocNames.split("##")};
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("package_names", "");
        edit.putString("location_names", "");
        edit.commit();
        return result;
    }

    public static void clearPending(Context context) {
        context.getSharedPreferences("download_pending", Context.MODE_PRIVATE).edit().clear().commit();
    }
}

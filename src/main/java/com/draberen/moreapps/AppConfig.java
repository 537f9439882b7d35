/*
 * Holds an ordered, filtered list of app entries. addAll drops entries whose id appears in the
 * exclude array, and setSelfPackage removes entries by package; after either change appKeys is
 * rebuilt to mirror the package names in list order. Lookups by package name return the first
 * match, and setActivityName and clear change the stored entries in place.
 */
package com.draberen.moreapps;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of recommended apps shown by AppsView: entries arrive through addAll (AppListAdapter.setApps);
 * entries whose id is in the exclude list and this app itself are left out.
 */
public class AppConfig {

    /**
     * Mutable record for one app; packageName must be non-null, since every lookup calls equals on
     * it.
     */
    public static class AppEntry {
        public int id;
        public String packageName;
        public String activityName;
        public String label;
        public String description;
        public String downloadUrl;
        public Bitmap icon;
        public boolean installed;
    }

    private final List<AppEntry> entries = new ArrayList<>();
    /**
     * May be null, which means nothing is excluded; the constructor's Context argument is not
     * kept.
     */
    private final int[] exclude;
    /**
     * Public and replaced, never edited, by updateKeys: index i holds the packageName of entry i,
     * and it starts empty.
     */
    public String[] appKeys = new String[0];

    public AppConfig() {
        this(null, null);
    }

    public AppConfig(Context context, int[] exclude) {
        this.exclude = exclude;
    }

    public int size() {
        return entries.size();
    }

    public AppEntry get(int index) {
        return entries.get(index);
    }

    /**
     * Resets only the installed flag and activity name of each entry; the entries themselves stay
     * in the list.
     */
    public void clear() {
        for (AppEntry entry : entries) {
            entry.installed = false;
            entry.activityName = null;
        }
    }

    /**
     * Appends, so passing the same list twice adds its entries twice. Example: with exclude {3},
     * apps with ids 1, 3 and 5 add ids 1 and 5.
     */
    public void addAll(ArrayList<AppEntry> apps) {
        for (AppEntry app : apps) {
            if (!isExcluded(app.id)) {
                entries.add(app);
            }
        }
        updateKeys();
    }

    private boolean isExcluded(int id) {
        if (exclude != null) {
            for (int e : exclude) {
                if (e == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops this app's own entry: it is never recommended to itself. */
    public void setSelfPackage(String packageName) {
        // Walks backwards so that removing index i does not shift entries that are still
        // unchecked.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).packageName.equals(packageName)) {
                entries.remove(i);
            }
        }
        updateKeys();
    }

    private void updateKeys() {
        appKeys = new String[entries.size()];
        for (int i = 0; i < appKeys.length; i++) {
            appKeys[i] = entries.get(i).packageName;
        }
    }

    private AppEntry find(String packageName) {
        for (AppEntry entry : entries) {
            if (entry.packageName.equals(packageName)) {
                return entry;
            }
        }
        return null;
    }

    public void setActivityName(String packageName, String activityName) {
        AppEntry entry = find(packageName);
        if (entry != null) {
            entry.activityName = activityName;
        }
    }

    public ComponentName getComponent(String packageName) {
        AppEntry entry = find(packageName);
        // Null unless the entry exists and an activity name has been set for it.
        if (entry == null || entry.activityName == null) {
            return null;
        }
        return new ComponentName(packageName, entry.activityName);
    }

    public String getDownloadUrl(String packageName) {
        AppEntry entry = find(packageName);
        return entry == null ? null : entry.downloadUrl;
    }
}

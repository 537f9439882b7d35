/*
 * Orders activity ResolveInfo entries for a chooser list. Entries rank first by the hidden
 * chosenPriority value read through reflection, then by system-app flags, then by whether the
 * package is in a string-array resource list, and finally by label through a locale collator.
 * raiseChosenPriority writes back a value one above the current one through a hidden
 * PackageManager method, so a picked activity moves ahead in later sorts.
 */
package com.mitara.notes.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.ReflectionUtils;
import com.mitara.notes.utils.DeviceUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashSet;

public class ResolveInfoComparator implements Comparator {
    private PackageManager packageManager;
    private Context context;
    private Collator collator = null;
    private HashSet<String> socialPackages = null;

    public ResolveInfoComparator(Context cxt) {
        context = cxt;
        packageManager = context.getPackageManager();
        collator = Collator.getInstance();
        // PRIMARY strength ignores case and accent differences, so "email" and "Émail" compare
        // equal.
        collator.setStrength(Collator.PRIMARY);
        loadSocialPackages();
    }

    /**
     * Looks for the field on ResolveInfo first and falls back to ActivityInfo; a missing field or
     * a reflection failure yields 0.
     */
    private static int getChosenPriority(ResolveInfo info) {
        if (info == null) {
            return 0;
        }
        int chosenPriority = 0;
        Field field = ReflectionUtils.findDeclaredField("android.content.pm.ResolveInfo", "chosenPriority");
        try {
            if (field != null) {
                field.setAccessible(true);
                chosenPriority = field.getInt(info);
            } else {
                field = ReflectionUtils.findDeclaredField("android.content.pm.ActivityInfo", "chosenPriority");
                if (field != null) {
                    field.setAccessible(true);
                    chosenPriority = field.getInt(info.activityInfo);
                }
            }
        } catch (Exception e) {
            DebugLog.logDebug("Fail to get chosen priority, ex:" + e.toString());
        }
        return chosenPriority;
    }

    private void loadSocialPackages() {
        final String[] sps =
                context.getResources().getStringArray(
                        R.array.smartisan_app_social_notification);
        socialPackages = new HashSet<String>(sps.length);
        for (int i = 0; i < sps.length; ++i) {
            socialPackages.add(sps[i]);
        }
    }

    /**
     * Does nothing for null arguments or when the DeviceUtils2 device check fails;
     * setChosenPriority stores the current value plus one.
     */
    public static void raiseChosenPriority(Context context, ResolveInfo ri) {
        if (ri != null && context != null) {
            if (!DeviceUtils2.isSmartisanOrNotes()) {
                return;
            }
            final int chosenPriority = getChosenPriority(ri);
            setChosenPriority(context, ri, chosenPriority);
        }
    }

    private static void setChosenPriority(Context context, ResolveInfo ri, int priority) {
        if (context == null || ri == null) {
            DebugLog.logMessage("Fail to update chosen priority");
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // The component goes in flattened short form such as "pkg/.Activity"; any lookup
                // or invocation error is only logged.
                final Method chosen = ReflectionUtils.findDeclaredMethod("android.content.pm.PackageManager", "updateChosenActivities",
                        new Class[] {String.class, int.class});
                if (chosen != null) {
                    chosen.setAccessible(true);
                    chosen.invoke(pm, new ComponentName(ri.activityInfo.packageName,
                        ri.activityInfo.name).flattenToShortString(), priority + 1);
                }
            }
        } catch (Exception e) {
            DebugLog.logMessage("Set chosen priority exception:" + e.toString());
        }
    }
    /**
     * Returns a negative value when r1 should come first. Unequal chosen priorities decide
     * outright, higher first; if reading them fails, both stay 0 and the next rule applies.
     */
    public final int compareResolveInfo(ResolveInfo r1, ResolveInfo r2) {
        int chosen1 = 0;
        int chosen2 = 0;
        try {
            Field field = ReflectionUtils.findDeclaredField("android.content.pm.ResolveInfo", "chosenPriority");
            if (field != null) {
                field.setAccessible(true);
                chosen1 = field.getInt(r1);
                chosen2 = field.getInt(r2);
            } else {
                field = ReflectionUtils.findDeclaredField("android.content.pm.ActivityInfo", "chosenPriority");
                if (field != null) {
                    field.setAccessible(true);
                    chosen1 = field.getInt(r1.activityInfo);
                    chosen2 = field.getInt(r2.activityInfo);
                }
            }
        } catch (Exception e) {
            DebugLog.logMessage("Compare chosen priority exception:" + e.toString());
        }
        if (chosen1 != chosen2) {
            return chosen1 >= chosen2 ? -1 : 1;
        }
        // Only the system and updated-system bits are kept, so the masked values are 0, 1, 128 or
        // 129 and the larger sorts first: an updated system app precedes a plain system app (1),
        // which precedes a user app (0).
        int cmpPrio1 = r1.activityInfo.applicationInfo.flags
                & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        int cmpPrio2 = r2.activityInfo.applicationInfo.flags
                & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        if (cmpPrio1 != cmpPrio2) {
            return cmpPrio1 >= cmpPrio2 ? -1 : 1;
        }
        // Packages in the social list come before those that are not; two members or two
        // non-members fall through to the label.
        final boolean s1 = socialPackages.contains(r1.activityInfo.packageName);
        final boolean s2 = socialPackages.contains(r2.activityInfo.packageName);
        if (s1 && !s2) {
            return -1;
        }
        if (!s1 && s2) {
            return 1;
        }
        CharSequence c1 = r1.loadLabel(packageManager);
        // An empty label falls back to the activity class name, so the collator always gets text.
        if (TextUtils.isEmpty(c1)) {
            c1 = r1.activityInfo.name;
        }
        CharSequence c2 = r2.loadLabel(packageManager);
        if (TextUtils.isEmpty(c2)) {
            c2 = r2.activityInfo.name;
        }
        return collator.compare(c1.toString(), c2.toString());
    }
    /**
     * Both arguments must be ResolveInfo; anything else throws ClassCastException at the cast.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareResolveInfo((ResolveInfo) lhs, (ResolveInfo) rhs);
    }
}

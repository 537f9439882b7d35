/*
 * Helpers for a share chooser: a Weibo icon, removal of Weibo entries from resolved targets, and
 * launching a chosen target as a given user through reflection on hidden Android methods.
 * startIntentForUser tags the intent, builds a UserHandle from a Parcel and passes it to
 * startActivityAsUser. As written, isWorkProfile and shouldStartAsOtherUser return false and the
 * query and icon methods return null, so launches take the calling-user branch.
 */
package com.mitara.notes.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ShareIntentUtils {
    /**
     * Calls the static UserHandle.getCallingUserId by reflection, so the receiver passed to invoke
     * is ignored; any lookup or call failure yields 0.
     */
    private static int getCallingUserId() {
        int resulrt = 0;
        Method getCallingUserId = ReflectionUtils.findDeclaredMethod("android.os.UserHandle", "getCallingUserId", null);
        if (getCallingUserId != null) {
            try {
                getCallingUserId.setAccessible(true);
                Object object = getCallingUserId.invoke(UserHandle.class);
                resulrt = (object != null) ? (int) object : 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resulrt;
    }

    /**
     * The context argument is not read; the drawable comes from the application context.
     */
    public static Drawable getWeiboIcon(Context context) {
        return NotesApplication.getAppContext().getResources().getDrawable(R.drawable.com_sina_weibo_icon);
    }

    public static Drawable getResolveIcon(Context context, ResolveInfo resolve) {
        return null;
    }

    public static List<ResolveInfo> queryResolveInfos(Context context, Intent shareIntent) {
        return null;
    }

    public static boolean isWorkProfile(ResolveInfo resolve) {
        return false;
    }

    /**
     * Passes null for the options Bundle; the two reflection exceptions are only printed, so a
     * failed launch returns silently.
     */
    private static void startActivityAsUser(Context context, Intent intent, UserHandle userHandle) {
        Method startActivityAsUserMethod = ReflectionUtils.findDeclaredMethod("android.content.Context", "startActivityAsUser",
                new Class[]{Intent.class, Bundle.class, UserHandle.class});
        if (startActivityAsUserMethod != null) {
            try {
                startActivityAsUserMethod.setAccessible(true);
                startActivityAsUserMethod.invoke(context, intent, null, userHandle);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if either argument is null. The user id is written into a Parcel and the
     * position is reset to 0 so the UserHandle constructor reads it back; the Parcel is recycled
     * after the launch.
     */
    public static void startIntentForUser(Context context, ResolveInfo resolve, Intent intent) {
        if (resolve != null && intent != null) {
            intent.putExtra(DOPPELGANGER_HAD_CHOOSE, true);
            Parcel p = Parcel.obtain();
            if (isWorkProfile(resolve)) {
                p.writeInt(10);
                p.setDataPosition(0);
                UserHandle handle = new UserHandle(p);
                startActivityAsUser(context, intent, handle);
            } else {
                p.writeInt(getCallingUserId());
                p.setDataPosition(0);
                UserHandle handle = new UserHandle(p);
                startActivityAsUser(context, intent, handle);
            }

            p.recycle();
        }
    }

    /**
     * Walks backwards so that remove(i) never shifts an entry not yet visited; matching is on the
     * exact package name.
     */
    public static void removeWeiboResolves(List<ResolveInfo> resolves) {
        if (resolves != null) {
            for (int i = resolves.size() - 1; i >= 0; i--) {
                ResolveInfo resolve = resolves.get(i);
                if (resolve.activityInfo.packageName.equals("com.sina.weibo")) {
                    resolves.remove(i);
                }
            }
        }
    }

    /**
     * Extra key set to true on every intent launched through startIntentForUser.
     */
    private static final String DOPPELGANGER_HAD_CHOOSE = "com.mitara.doppelganger.had_choose";

    public static void filterResolveInfos(List<ResolveInfo> originals, List<ResolveInfo> filters) {
        if (originals != null && originals.size() != 0 && filters != null && filters.size() == 0) {}
    }

    public static boolean shouldStartAsOtherUser(Context context, ResolveInfo resolve, Intent intent) {
        return false;
    }

}

/*
 * Reads an OAID and a tracking-limit flag on devices where the package com.huawei.hwid is
 * installed. queryIdInfo first tries two global settings (API 24 and up) and returns at once with
 * a fixed version constant when the OAID setting is non-empty. Otherwise it binds to that
 * package's open-ids service through ServiceBinderTask and records the package's version code. The
 * installed check is held in a LazyValue.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

final class HuaweiOaidProvider implements IdProvider2{
    private static final LazyValue<Boolean> installedCache = new LazyValue<Boolean>() {
        @Override
        protected Boolean create(Object... args) {
            // args[0] is the context handed to installedCache.get.
            return OaidManager.isPackageInstalled((Context) args[0], "com.huawei.hwid");
        }
    };

    static boolean isHwidInstalled(Context context) {
        // A null context gives false without touching the cache.
        if (null == context) {
            return false;
        }
        return installedCache.get(context);
    }

    @Override
    public String getName() {
        return "Huawei";
    }

    @Override
    public boolean isSupported(Context context) {
        return isHwidInstalled(context);
    }

    @Override
    public IdProvider2.IdInfo getIds(Context context) {
        return queryIdInfo(context);
    }

    /**
     * Returns 0 when the package is not found.
     */
    private static int getHwidVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public IdInfo queryIdInfo(Context context) {
        IdInfo idInfo = new IdInfo();

        // API 24+: try reading the OAID from global settings first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
                String trackLimited = Settings.Global.getString(context.getContentResolver(), "pps_track_limit");
                // An empty or missing setting falls through to the service query.
                if (!TextUtils.isEmpty(oaid)) {
                    idInfo.oaid = oaid;
                    // Only the text "true", in any case, yields true; a null setting gives false.
                    idInfo.limitTracking = Boolean.parseBoolean(trackLimited);
                    // The settings path records this constant instead of the package version code.
                    idInfo.version = 202003021704L;
                    return idInfo;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        Pair<String, Boolean> pair = queryOpenIds(context);
        // A null pair leaves the defaults: oaid unset, limitTracking at its default, version 0.
        if (pair != null) {
            idInfo.oaid = pair.first;
            idInfo.limitTracking = pair.second;
            idInfo.version = getHwidVersionCode(context);
        }

        return idInfo;
    }

    private static Pair<String, Boolean> queryOpenIds(final Context context) {
        // Setting the package restricts the bind to that one app's service.
        final Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        return new ServiceBinderTask<Pair<String, Boolean>, OpenIdInterface>(context, intent, new ServiceBinderTask.ServiceCallback<Pair<String, Boolean>, OpenIdInterface>() {
            @Override
            public OpenIdInterface toInterface(IBinder service) {
                return OpenIdInterface.OpenIdStub.asInterface(service);
            }

            @Override
            public Pair<String, Boolean> convert(OpenIdInterface iface) throws Exception {
                // A null interface makes convert return null, which reaches queryIdInfo as a null
                // pair.
                if (null == iface) {
                    return null;
                }
                String oaid = iface.getOpenId();
                Boolean isTrackLimit = iface.isTrackLimited();
                return new Pair<String, Boolean>(oaid, isTrackLimit);
            }
        }).execute();
    }

    static class IdInfo extends IdProvider2.IdInfo {
        /**
         * Stays 0 unless one of the two query paths succeeds.
         */
        long version = 0;
    }
}

/*
 * Queries the instance list from AppLogInstance.getInstances(), matching instances by their app
 * id. It also names per-delegate resources relative to the default delegate held by AppLog2.
 */
package com.bytedance.applog;

import android.text.TextUtils;

public class AppSelector {
    public interface Matcher2 {
        boolean matches(AppLogInstance app);
    }

    public static boolean containsAppName(final String name) {
        // A null or empty name short-circuits to false without scanning.
        return !TextUtils.isEmpty(name) && anyMatch(new Matcher2() {
            @Override
            public boolean matches(AppLogInstance app) {
                return name.equals(app.getAppId());
            }
        });
    }

    public static Matcher2 activeFilter = new Matcher2() {
        @Override
        public boolean matches(AppLogInstance app) {
            return app.getInitConfig() != null && app.getInitConfig().isActive();
        }
    };

    public static AppLogInstance findAppByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Returns the first instance whose app id equals the name, so later duplicates are never
        // reached.
        for (AppLogInstance app : AppLogInstance.getInstances()) {
            if (name.equals(app.getAppId())) {
                return app;
            }
        }
        return null;
    }

    public static void applyToAll(String[] eventJsons) {
        for (AppLogInstance app : AppLogInstance.getInstances()) {
            // Each instance gets its own array copy, so one instance writing to slots does not
            // change what the others see.
            app.sendEvents(eventJsons.clone());
        }
    }

    public static boolean anyMatch(Matcher2 matcher) {
        for (AppLogInstance app : AppLogInstance.getInstances()) {
            if (matcher.matches(app)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultDelegate(AppLogDelegate delegate) {
        return AppLog2.getDelegate() == delegate;
    }

    public static String suffixForDelegate(AppLogDelegate delegate, String name) {
        // Only non-default delegates get a suffix: name db with app id 42 becomes db_42, while the
        // default delegate keeps db.
        if (!isDefaultDelegate(delegate)) {
            name += "_" + delegate.getAppId();
        }
        return name;
    }
}

/*
 * Looks up IEnsure through ServiceManager; the result is null when none is registered or none can
 * be created.
 */
package com.bytedance.news.common.settings.internal;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.apm.api.IEnsure;

/** The APM ensure service the settings code reports to, if one is registered. */
public final class IEnsureWrapper {
    public static IEnsure getInstance() {
        return ServiceManager.getService(IEnsure.class);
    }
}

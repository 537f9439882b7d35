/*
 * Service, looked up through ServiceManager2, that supplies the UpdateOptions the dialogs read.
 */
package com.ss.android.update;

import com.bytedance.news.common.service.manager.IService;

public interface IUpdateConfig extends IService {
    UpdateOptions getUpdateConfig();
}

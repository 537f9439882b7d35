/*
 * Plain public-field holder passed to requestV3; urlParams starts null and isReturnCtxInfo starts
 * false.
 */
package com.bytedance.news.common.settings.api.model;

/**
 * Extra url parameters for a settings request, and whether the reply should carry ctx_infos.
 */
public class SettingsRequestModel {
    public String urlParams;
    public boolean isReturnCtxInfo;
}

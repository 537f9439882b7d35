package com.bytedance.news.common.settings.internal;

/**
 * 标记接口
 */
public interface SettingsMarker {

}

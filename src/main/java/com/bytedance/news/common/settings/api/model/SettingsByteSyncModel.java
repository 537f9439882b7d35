/*
 * Plain public-field holder for a pushed task's data, id and long timestamp.
 */
package com.bytedance.news.common.settings.api.model;

/**
 * A pull task pushed to the app: its data and ids go with the next settings request.
 */
public class SettingsByteSyncModel {
    public String taskData;
    public String taskId;
    public long timeStamp;
}

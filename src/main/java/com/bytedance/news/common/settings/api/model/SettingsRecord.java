/*
 * Mutable holder for one setting: value, default, extra data, scope, group, version and two
 * timestamps.
 */
package com.bytedance.news.common.settings.api.model;

public class SettingsRecord {

  public String scope;

  public String group;

  public int version;

  public String name;
  public String value;
  public String defaultSetting;
  public String extra;

  public long createTime;
  public long expireTime;
}

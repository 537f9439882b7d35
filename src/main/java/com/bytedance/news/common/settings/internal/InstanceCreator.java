package com.bytedance.news.common.settings.internal;

/** Creates the value objects of a settings interface; generated settings classes hold one. */
public abstract class InstanceCreator {
}

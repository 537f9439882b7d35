package com.draberen.applogdeviceid;

/**
 * Automatically generated file. DO NOT MODIFY
 * 配置一些全局的参数
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.draberen.applogdeviceid";
    public static final String BUILD_TYPE = "release";
    public static final String APP_NAME = "便笺stone";
    public static final int APP_ID = 1883;
    public static final boolean CWRITE_EXTERNAL_STORAGERASH_TRIGGER_ENABLED = false;
}

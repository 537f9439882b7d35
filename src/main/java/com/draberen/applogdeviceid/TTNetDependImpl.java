/*
 * Supplies the network library with fixed configuration through a process-wide singleton. The
 * singleton holds the application context, config servers, host suffixes, service domains and a
 * host-to-alias map. Most of the remaining callbacks do nothing or return 0, false or null,
 * whatever their arguments.
 */
package com.draberen.applogdeviceid;

import android.content.Context;

import com.bytedance.ttnet.ITTNetDepend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TTNetDependImpl implements ITTNetDepend {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile TTNetDependImpl sInstance = null;

    private static Context sContext;

    private static String[] DEFAULT_CONFIG_SERVERS =
            new String[]{"dm.toutiao.com", "dm.bytedance.com", "dm.pstatp.com"};

    /**
     * Maps each full host to a short alias. getHostReverseMap hands out this same mutable map, so
     * changes to it are seen by every caller.
     */
    private static Map<String, String> DEFAULT_REVERSE_MAP = new HashMap<>(6);

    static {
        // 初始化服务端分发域名映射
        DEFAULT_REVERSE_MAP.put("ib.snssdk.com", "ib");
        DEFAULT_REVERSE_MAP.put("security.snssdk.com", "si");
        DEFAULT_REVERSE_MAP.put("isub.snssdk.com", "isub");
        DEFAULT_REVERSE_MAP.put("ichannel.snssdk.com", "ichannel");
        DEFAULT_REVERSE_MAP.put("log.snssdk.com", "log");
        DEFAULT_REVERSE_MAP.put("mon.snssdk.com", "mon");
    }

    public static TTNetDependImpl getInstance(Context context) {
        // This runs on every call, so getContext returns the context from the most recent caller.
        // A null context throws here.
        sContext = context.getApplicationContext();
        if (sInstance == null) {
            synchronized (TTNetDependImpl.class) {
                if (sInstance == null) {
                    sInstance = new TTNetDependImpl();
                }
            }
        }
        return sInstance;
    }

    private TTNetDependImpl() {
    }

    @Override
    public Context getContext() {
        return sContext;
    }

    @Override
    public int getAppId() {
        // app id placeholder
        return 0;
    }

    @Override
    public boolean isPrivateApiAccessEnabled() {
        return true;
    }

    @Override
    public String[] getConfigServers() {
        // Returns the shared static array itself, so writes to it by a caller affect every later
        // call.
        return DEFAULT_CONFIG_SERVERS;
    }

    @Override
    public String getHostSuffix() {
        return ".snssdk.com";
    }

    public String getCdnHostSuffix() {
        return ".pstatp.com";
    }

    public String getApiIHostPrefix() {
        return "ib";
    }

    @Override
    public Map<String, String> getTTNetServiceDomainMap() {
        // A fresh map is built on each call, so a caller can modify it without affecting later
        // results.
        Map<String, String> services = new HashMap<>();
        services.put("httpdns", "dig.bdurl.net");
        services.put("netlog", "crash.snssdk.com");
        services.put("boe", ".boe-gateway.byted.org");
        return services;
    }

    public Map<String, String> getHostReverseMap() {
        return DEFAULT_REVERSE_MAP;
    }

    /**
     * Ignores defValue and always returns 0. getProviderString likewise always returns null, and
     * saveMapToProvider stores nothing.
     */
    @Override
    public int getProviderInt(Context context, String name, int defValue) {
        return 0;
    }

    @Override
    public String getProviderString(Context context, String name, String defValue) {
        return null;
    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {
    }

    @Override
    public void monitorLogSend(String type, JSONObject jsonObj) {
    }

    @Override
    public boolean isCronetPluginInstalled() {
        return false;
    }

    @Override
    public String getShareCookieMainDomain() {
        return null;
    }

    @Override
    public void onShareCookieConfigUpdated(String domain) {
    }

    @Override
    public ArrayList<String> getCookieFlushPathList() {
        return null;
    }

    public void onAppConfigUpdated(Context context, JSONObject jsonObject) {
    }

    public void onNetConfigUpdate(JSONObject settings, boolean isJson) {
    }

    @Override
    public void onColdStartFinish() {
    }

    @Override
    public void mobOnEvent(Context context, String eventTag, String eventName, JSONObject param) {
    }

    public int checkHttpRequestException(Throwable e, String[] tag) {
        return 0;
    }

    public String executeGet(int maxLen, String url) throws Exception {
        return null;
    }
}

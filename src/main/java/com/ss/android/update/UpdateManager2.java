/*
 * Singleton that reads background-download and alpha prompt settings from the IUpdateConfig
 * service once, at construction, and answers the update flow's checks. These checks cover whether
 * background download may run, whether the ping endpoint answers, whether the current Wi-Fi SSID
 * is listed, and whether the prompt may be shown again. The user's choices and the per-version
 * show count are stored in UpdateSettings under fixed keys. Each check fetches the context from
 * the AppCommonContext service when it runs, and network checks go through HttpRequestHelper.
 */
package com.ss.android.update;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.bytedance.news.common.service.manager.ServiceManager2;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import unnamed.HttpRequestHelper;
import unnamed.ProcessUtils;

/**
 * 独立的升级流程管理类
 */

public class UpdateManager2 {

    private IUpdateConfig updateConfig;
    private UpdateSettings prefs;

    private String targetPackage;
    private List<String> whitelist;
    private boolean backgroundEnabled;
    private boolean checkEnabled;
    private boolean skipCheck;
    private boolean inWhitelist;
    private boolean alertEnabled;
    private boolean forceUpdate = true;
    private int maxShowCount;
    private int versionCode;

    public String updateTitle;
    public String updateDescription;
    public String updateHint;
    public String updateButtonText;

    private ExecutorService executor;

    public static UpdateManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * prefs and versionCode are set before the config check, so the stored-choice methods work
     * even when no update info exists. On that early return every flag stays false except
     * forceUpdate, which stays true; the strings and whitelist stay null; and executor stays null.
     */
    private UpdateManager2() {
        AppCommonContext appCommonContext = ServiceManager2.getService(AppCommonContext.class);
        prefs = UpdateSettings.getInstance(appCommonContext.getContext().getApplicationContext());
        versionCode = appCommonContext.getUpdateVersionCode();

        updateConfig = ServiceManager2.getService(IUpdateConfig.class);
        if (updateConfig == null || updateConfig.getUpdateConfig() == null
                || updateConfig.getUpdateConfig().getUpdateInfo() == null) {
            return;
        }

        UpdateInfo updateInfo = updateConfig.getUpdateConfig().getUpdateInfo();
        checkEnabled = updateInfo.silent;
        alertEnabled = updateInfo.installAfterDownload;
        forceUpdate = updateInfo.hasPatch;

        backgroundEnabled = updateConfig.getUpdateConfig().isBackgroundEnabled();

        skipCheck = !skipCheck;

        targetPackage = updateConfig.getUpdateConfig().getTargetPackage();
        whitelist = updateConfig.getUpdateConfig().getUpdateInfo().mirrorUrls;
        inWhitelist = updateConfig.getUpdateConfig().getUpdateInfo().wifiOnly;
        maxShowCount = updateConfig.getUpdateConfig().getUpdateInfo().versionCode;

        updateTitle = updateConfig.getUpdateConfig().getUpdateInfo().downloadUrl;
        updateDescription = updateConfig.getUpdateConfig().getUpdateInfo().versionName;
        updateHint = updateConfig.getUpdateConfig().getUpdateInfo().releaseNote;
        updateButtonText = updateConfig.getUpdateConfig().getUpdateInfo().md5;

        // Prefers the executor the config supplies; otherwise a fixed pool of three threads runs
        // the pings.
        if (updateConfig.getUpdateConfig().getExecutorService() != null) {
            executor = updateConfig.getUpdateConfig().getExecutorService();
        } else {
            executor = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * builds INSTANCE exactly once, even with concurrent callers.
     */
    private static class InstanceHolder {
        static final UpdateManager2 INSTANCE = new UpdateManager2();
    }

    /**
     * Fetches the ping body on an executor thread, so pingServer can put a limit on how long it
     * waits.
     */
    Callable<String> pingCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            String bodyText = HttpRequestHelper.getBody(-1, "http://app-alpha.example/ping");
            return bodyText;
        }
    };

    /**
     * Returns true only if the body arrives within 1000 ms and parses as JSON whose message field
     * is exactly pong. A timeout, an empty body, a parse error or a null executor all give false.
     * Future.get with a timeout does not cancel the task, so a slow request keeps running on the
     * executor.
     */
    private boolean pingServer() {
        boolean success = false;
        try {
            Future<String> submit = executor.submit(pingCallable);
            String bodyText = submit.get(1000, TimeUnit.MILLISECONDS);
            if (!TextUtils.isEmpty(bodyText)) {
                JSONObject json = new JSONObject(bodyText);
                success = TextUtils.equals("pong", json.optString("message", ""));
            }
        } catch (TimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 记录在弹框里不提示后台下载
     */
    public void setBgDownloadIgnored(int versionCode) {
        // The key includes the version code, so ignoring the prompt for one version does not carry
        // over to the next.
        prefs.setBoolean("bg_dl_ignore_" + versionCode, true);
    }

    /**
     * 记录后台下载升级包的选项，提示模式还是静默下载
     */
    public void setBgDownloadCheck(boolean isSilent) {
        // 设置的值是 1 或者 2
        prefs.setInt("show_alpha_dialog_bg_download_check", isSilent ? 1 : 2);
    }

    /**
     * The server is asked only when background download is enabled. In every other case the answer
     * is true, without any network access.
     */
    public boolean isBgDownloadAllowed() {
        if (isBgDownloadEnabled()) {
            // 仅仅在后台下载的情况向服务器确认一遍
            return pingServer();
        } else {
            return true;
        }
    }

    /**
     * 提示下载对话框是否允许弹出
     */
    public boolean isBgDownloadIgnored(int versionCode) {
        // 如果勾选了不在弹框提示
        return prefs.getBoolean("bg_dl_ignore_" + versionCode, false);
    }

    /**
     * Returns false without asking the package manager when the service or context is missing or
     * no target package was configured.
     */
    public boolean isTargetAppInstalled() {
        AppCommonContext appCommonContext = ServiceManager2.getService(AppCommonContext.class);
        if (appCommonContext != null) {
            Context context = appCommonContext.getContext();
            if (context != null && !TextUtils.isEmpty(targetPackage)) {
                return ProcessUtils.isPackageInstalled(context, targetPackage);
            }
        }
        return false;
    }

    /**
     * Wi-Fi, backgroundEnabled and checkEnabled must all hold. A missing service or context gives
     * false.
     */
    public boolean isBgDownloadEnabled() {
        AppCommonContext appCommonContext = ServiceManager2.getService(AppCommonContext.class);
        if (appCommonContext != null) {
            Context context = appCommonContext.getContext();
            if (context != null && HttpRequestHelper.isWifiAvailable(context) && backgroundEnabled && checkEnabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * checkPingStatus may make a network request and always logs, but it runs only when the target
     * app is installed.
     */
    public boolean shouldShowUpdate() {
        if (isTargetAppInstalled()) {
            return checkPingStatus();
        }
        return false;
    }

    /**
     * 检查当前网络 Wi-Fi 状态，如果是白名单的 SSID 就返回 “1”，如果不是就根据外网的状态返回 "0"
     * 网络有问题就返回 "-1"
     */
    public String getWhitelistStatus() {
        // The status stays -1 unless a context exists and both Wi-Fi and network are available.
        AppCommonContext appCommonContext = ServiceManager2.getService(AppCommonContext.class);
        String wifiStatus = "-1";
        if (appCommonContext != null) {
            Context context = appCommonContext.getContext();
            if (context != null
                    && HttpRequestHelper.isWifiAvailable(context)
                    && HttpRequestHelper.isNetworkAvailable(context)) {
                String wifiSsid = DeviceUtils.getWifiSsid(context);
                if (!TextUtils.isEmpty(wifiSsid)) {
                    // Only an SSID that starts with a quote is changed, and then every quote in it
                    // is removed, so "Lab" with its quotes becomes Lab.
                    if (wifiSsid.startsWith("\"")) {
                        wifiSsid = wifiSsid.replace("\"", "");
                    }
                    wifiStatus = "0";
                }
                // Matching uses List.contains, so it is exact and case-sensitive after the quotes
                // are removed.
                if (whitelist != null && whitelist.contains(wifiSsid)) {
                    wifiStatus = "1";
                }
            }
        }

        // The status is always one of -1, 0 or 1, so parsing it for the log cannot fail.
        EventLogger.logWhitelistStatus(Integer.parseInt(wifiStatus));

        return wifiStatus;
    }

    /**
     * Tests Wi-Fi only, while isNetworkSupported below tests general network availability.
     */
    public boolean isNetworkAvailable() {
        AppCommonContext appCommonContext = ServiceManager2.getService(AppCommonContext.class);
        if (appCommonContext != null
                && appCommonContext.getContext() != null
                && HttpRequestHelper.isWifiAvailable(appCommonContext.getContext())) {
            return true;
        }
        return false;
    }

    public boolean isNetworkSupported() {
        AppCommonContext appCommonContext = ServiceManager2.getService(AppCommonContext.class);
        if (appCommonContext != null
                && appCommonContext.getContext() != null
                && HttpRequestHelper.isNetworkAvailable(appCommonContext.getContext())) {
            return true;
        }
        return false;
    }

    public boolean isInWhitelist() {
        return inWhitelist;
    }

    /**
     * 检查是否能够获取服务器
     * @return 延迟正常就返回 true，否则返回 false
     */
    public boolean checkPingStatus() {
        // With backgroundEnabled the ping runs directly. Otherwise the SSID check runs first,
        // logging its own status, and the ping happens only on a whitelisted network. The result
        // is logged as 1 or 0 in every case.
        boolean pingStatus = false;
        if (backgroundEnabled) {
            pingStatus = pingServer();
        } else if (getWhitelistStatus().equals("1")) {
            pingStatus = pingServer();
        }
        EventLogger.logPingStatus(pingStatus ? 1 : 0);
        return pingStatus;
    }

    public boolean canShowAlphaDialog() {
        // A limit of zero or less means no limit, and no count is read.
        if (maxShowCount <= 0) {
            return true;
        }

        // With a limit of 3 and no download running, counts 0 to 2 allow the dialog and 3 refuses
        // it. While a download is running, a count of 3 still allows it and 4 refuses it.
        int showCount = prefs.getInt("show_alpha_dialog_count_" + versionCode, 0);
        if (UpdateController.getInstance().isUpdating()) {
            // 正在下载时允许多显示一次
            return showCount > maxShowCount ? false : true;
        } else {
            return showCount >= maxShowCount ? false : true;
        }
    }

    /**
     * Does nothing when there is no limit, so no count is stored for unlimited configs. Otherwise
     * adds one to the count stored for the current app version code.
     */
    public void incrementShowCount() {
        if (maxShowCount <= 0) {
            return;
        }

        int showCount = prefs.getInt("show_alpha_dialog_count_" + versionCode, 0);
        showCount++;
        prefs.setInt("show_alpha_dialog_count_" + versionCode, showCount);
    }

    public boolean isAlertEnabled() {
        return alertEnabled;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getUpdateHint() {
        return updateHint;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    /**
     * Reads the config live on each call, unlike the fields cached in the constructor.
     */
    public boolean isUpdateConfigValid() {
        if (updateConfig != null
                && updateConfig.getUpdateConfig() != null
                && updateConfig.getUpdateConfig().isUpdateEnabled()
                && updateConfig.getUpdateConfig().isBackgroundEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Returns 0 when never set, 1 after choosing silent and 2 after choosing prompt, as stored by
     * setBgDownloadCheck.
     */
    public int getBgDownloadCheckMode() {
        return prefs.getInt("show_alpha_dialog_bg_download_check", 0);
    }

    public boolean isBgDownloadCheckSilent() {
        return prefs.getInt("show_alpha_dialog_bg_download_check", 0) == 1;
    }

    /**
     * Reads packageName live from the config, not the targetPackage field that
     * isTargetAppInstalled uses, and returns null when any level of the config is missing.
     */
    public String getTargetPackage() {
        if (updateConfig != null
                && updateConfig.getUpdateConfig() != null
                && updateConfig.getUpdateConfig().getUpdateInfo() != null) {
            return updateConfig.getUpdateConfig().getUpdateInfo().packageName;
        }
        return null;
    }

    public boolean isBgDownloadCheckPrompt() {
        return prefs.getInt("show_alpha_dialog_bg_download_check", 0) == 2;
    }

    /** The background-download switch is offered only when background download may run. */
    public boolean isBackgroundDownloadEnabled() {
        return isBgDownloadEnabled();
    }

    /** The user turned background download off before (stored mode 2). */
    public boolean isBackgroundDownloadDeclined() {
        return isBgDownloadCheckPrompt();
    }

    /**
     * Passing true stores mode 1 and passing false stores mode 2, through setBgDownloadCheck.
     */
    public void setBackgroundDownloadPermitted(boolean permitted) {
        setBgDownloadCheck(permitted);
    }

    /** 0 = never asked, 1 = permitted, 2 = declined. */
    public int getPermissionStatus() {
        return getBgDownloadCheckMode();
    }

    /**
     * Returns the same cached string as getUpdateHint.
     */
    public String getBackgroundDownloadHint() {
        return updateHint;
    }
}

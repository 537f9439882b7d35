/*
 * One shared instance drives the update flow. checkUpdate fetches the server's "data" JSON on an
 * executor and stores it in data; almost every getter (version, texts, URLs, force flag) reads
 * that object, so they give null, 0 or false until a check succeeds. startDownload uses its
 * "download_url", tracks bytes in volatile fields and the updating flag, and reports to listeners
 * on the main thread through mainHandler. UpdateSettings keeps the ignored version and last dialog
 * time, and host services come from ServiceManager, so most methods quietly do nothing when those
 * are absent.
 */
package com.ss.android.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.UpdateDownloadListener;

/**
 * The update SDK's engine: asks the update server for the latest version, keeps its answer, downloads the
 * APK with progress (listeners, notification), and shows the update dialogs.
 * Status given to listeners: 1 = a newer version exists, -2 = no newer version, -1 = the check failed.
 */
public class UpdateController {
    static final String DEFAULT_CHECK_URL = "https://www.updates.example/check_version/v6/";
    static final int NOTIFY_AVAILABLE = 0x7101;
    static final int NOTIFY_READY = 0x7102;
    static final int NOTIFY_PROGRESS = 0x7103;
    private static final String TAG = "UpdateController";
    /**
     * Created at class load, so the Handler below binds to the main looper whichever thread first
     * touches the class.
     */
    private static final UpdateController INSTANCE = new UpdateController();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or removed while a notify loop runs, with no
     * ConcurrentModificationException; each loop sees the list as it was when it began.
     */
    private final List<UpdateStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Used only when UpdateOptions gives no executor; being single-threaded, overlapping checks
     * run one after another.
     */
    private final ExecutorService ownExecutor = Executors.newSingleThreadExecutor();
    /**
     * Replaced whole on each successful check; getters copy it into a local first, so one getter
     * never mixes two responses.
     */
    private volatile JSONObject data;
    private volatile boolean updating;
    private volatile int downloaded;
    private volatile int total;
    /**
     * -1 until a download starts; cancelDownload ignores negative ids.
     */
    private volatile int downloadId = -1;
    private boolean installStarted;
    private boolean dialogShown;
    private boolean hintChecked;
    private UpdateDialogActions customDialog;
    private UpdateDialogHost customAlphaDialog;

    public static UpdateController getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no IUpdateConfig is registered; callers then fall back to their built-in defaults
     * (own executor, default URL, package-based authority, system download icon).
     */
    private static UpdateOptions options() {
        IUpdateConfig config = ServiceManager.getService(IUpdateConfig.class);
        return config == null ? null : config.getUpdateConfig();
    }

    private static AppCommonContext appContext() {
        return ServiceManager.getService(AppCommonContext.class);
    }

    Context getContext() {
        AppCommonContext app = appContext();
        return app == null ? null : app.getContext();
    }

    String getFormalAuthority(Context context) {
        UpdateOptions o = options();
        // For example, package com.demo.app with no options gives "com.demo.app.provider".
        return o != null ? o.getFormalAuthority() : context.getPackageName() + ".provider";
    }

    String getAppName() {
        AppCommonContext app = appContext();
        return app == null ? "" : app.getStringAppName();
    }

    private int currentVersionCode() {
        AppCommonContext app = appContext();
        // Without AppCommonContext this is 0, so any positive latest version counts as newer.
        return app == null ? 0 : app.getUpdateVersionCode();
    }

    // ---- check ----

    public void addUpdateStatusListener(UpdateStatusListener listener) {
        // Null and duplicates are skipped, so registering the same listener twice still gets one
        // callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdateStatusListener(UpdateStatusListener listener) {
        listeners.remove(listener);
    }

    /** Asks the server for the latest version off the main thread; the status reaches the listeners. */
    public void checkUpdate(int source, UpdateStatusListener listener, boolean force) {
        // The listener stays registered after the result and keeps receiving later check and
        // download events until removed.
        addUpdateStatusListener(listener);
        UpdateOptions o = options();
        ExecutorService executor = o != null && o.getExecutor() != null ? o.getExecutor() : ownExecutor;
        executor.execute(() -> {
            int status;
            try {
                // Assigned before the comparison, so getters see the new response even while the
                // listener post is pending; on failure the previous data stays.
                data = fetch(o);
                // For example, latest 120 against installed 110 gives 1; equal or lower gives -2.
                status = getLatestVersionCode() > currentVersionCode() ? 1 : -2;
            } catch (Exception e) {
                Log.w(TAG, "update check failed", e);
                status = -1;
            }
            final int s = status;
            // The status is posted to the main thread so listeners can touch the UI.
            mainHandler.post(() -> {
                for (UpdateStatusListener l : listeners) {
                    l.onUpdateStatusChanged(s);
                }
            });
        });
    }

    private JSONObject fetch(UpdateOptions o) throws Exception {
        String base = o != null && !TextUtils.isEmpty(o.getUpdateUrl()) ? o.getUpdateUrl() : DEFAULT_CHECK_URL;
        AppCommonContext app = appContext();
        // A base that already has a query string gets "&", otherwise "?", so ".../v6/" becomes
        // ".../v6/?device_platform=android&...".
        StringBuilder url = new StringBuilder(base).append(base.contains("?") ? "&" : "?");
        url.append("device_platform=android&update_version_code=").append(currentVersionCode());
        // Without AppCommonContext only platform and version code are sent; String.valueOf turns a
        // null value into the text "null" before encoding.
        if (app != null) {
            url.append("&aid=").append(app.getAid())
                    .append("&app_name=").append(URLEncoder.encode(String.valueOf(app.getAppName()), "UTF-8"))
                    .append("&channel=").append(URLEncoder.encode(String.valueOf(app.getChannel()), "UTF-8"))
                    .append("&device_id=").append(URLEncoder.encode(String.valueOf(app.getDeviceId()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any status but 200, and a body whose "message" is not "success", both become
            // IOException, which checkUpdate reports as -1.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    sb.append(line);
                }
            }
            JSONObject body = new JSONObject(sb.toString());
            if (!"success".equals(body.optString("message"))) {
                throw new java.io.IOException("update server: " + body.optString("message"));
            }
            // getJSONObject throws JSONException when "data" is missing, also reported as -1.
            return body.getJSONObject("data");
        } finally {
            // Runs on every path, including the thrown ones.
            conn.disconnect();
        }
    }

    private String str(String key) {
        JSONObject d = data;
        // A missing key gives null, not an empty string.
        return d == null ? null : d.optString(key, null);
    }

    public int getLatestVersionCode() {
        JSONObject d = data;
        return d == null ? 0 : d.optInt("version_code", 0);
    }

    public String getLatestVersionName() {
        return str("version_name");
    }

    public boolean canUpdate() {
        return getLatestVersionCode() > currentVersionCode();
    }

    public boolean canUpdate(boolean force) {
        // For example, a newer version while a download runs gives false unless force is true.
        return canUpdate() && (force || !isUpdating());
    }

    /** True when the installed build is older than the real latest one. */
    public boolean isRealCurrentVersionOut() {
        JSONObject d = data;
        // Falls back to version_code when the server sends no real_version_code, which makes it
        // match canUpdate.
        return d != null && d.optInt("real_version_code", getLatestVersionCode()) > currentVersionCode();
    }

    public boolean isForceUpdate() {
        JSONObject d = data;
        return d != null && d.optInt("force_update", 0) == 1;
    }

    public String getTitle() {
        return str("title");
    }

    public String getDescription() {
        return str("whats_new");
    }

    public String getUpdateContent() {
        return getDescription();
    }

    public String getInstallContent() {
        String s = str("install_content");
        return TextUtils.isEmpty(s) ? getDescription() : s;
    }

    public String getVersionText() {
        String name = getLatestVersionName();
        // For example, "1.2.3" gives "V1.2.3"; an empty name gives null rather than "V".
        return TextUtils.isEmpty(name) ? null : "V" + name;
    }

    public String getConfirmText() {
        return str("button_text");
    }

    public String getInstallButtonText() {
        return getConfirmText();
    }

    public String getButtonText() {
        return getConfirmText();
    }

    public String getCustomButtonText() {
        return str("custom_button_text");
    }

    /** A server-given page to update through instead of the in-app download. */
    public boolean hasNewVersion() {
        return !TextUtils.isEmpty(str("open_url"));
    }

    public boolean isOpenDirectly() {
        return hasNewVersion();
    }

    public void openCustomUpdate(Context context) {
        String url = str("open_url");
        if (!TextUtils.isEmpty(url)) {
            // NEW_TASK because the context may not be an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void openDownloadPage(Context context) {
        openCustomUpdate(context);
    }

    // ---- "don't remind me for this version" ----

    private UpdateSettings settings() {
        Context c = getContext();
        // Null without an app context; the hint methods then change only the in-memory flag.
        return c == null ? null : UpdateSettings.getInstance(c);
    }

    public void refreshHintState() {
        UpdateSettings s = settings();
        // Checked only when the stored ignored code equals the current latest, so a newer server
        // version clears the hint; with no data both can be 0 and it reads as checked.
        hintChecked = s != null && s.getInt("ignored_version_code", 0) == getLatestVersionCode();
    }

    public boolean isHintChecked() {
        return hintChecked;
    }

    public boolean isHintVisible() {
        // The hint is offered only when the server did not mark the update forced.
        return !isForceUpdate();
    }

    public String getHintText() {
        String s = str("hint_text");
        return s == null ? "" : s;
    }

    public void onHintChecked() {
        hintChecked = true;
        UpdateSettings s = settings();
        if (s != null) {
            s.setInt("ignored_version_code", getLatestVersionCode());
        }
    }

    public void onHintUnchecked() {
        hintChecked = false;
        UpdateSettings s = settings();
        if (s != null) {
            // Storing 0 means no version is ignored unless the latest code is itself 0.
            s.setInt("ignored_version_code", 0);
        }
    }

    public void onIgnoreClicked() {
        onHintChecked();
    }

    // ---- dialogs ----

    public void setCustomDialogs(UpdateDialogActions dialog, UpdateDialogHost alphaDialog) {
        customDialog = dialog;
        customAlphaDialog = alphaDialog;
    }

    /** Shows the host's own dialog when it set one, else the SDK's dialog that offers the update. */
    public void showUpdateDialog(Context context, boolean force) {
        // Order: the host's UpdateDialogActions, then its UpdateDialogHost (given 1 when forced, 0
        // otherwise), then UpdateDialog.
        if (customDialog != null) {
            customDialog.showDialog();
        } else if (customAlphaDialog != null) {
            customAlphaDialog.showDialog(force ? 1 : 0);
        } else {
            new UpdateDialog(context, force).showDialog();
        }
    }

    public void showUpdateAvailDialog(Context context, String checkSource, String checkVersionName) {
        new UpdateCheckDialog(context).show();
    }

    public void onDialogShown(boolean autoDismiss) {
        setDialogShown(true);
    }

    public void onDialogShown(int priority) {
        setDialogShown(true);
    }

    public void onDialogOpened(boolean pending) {
        setDialogShown(true);
    }

    public void setDialogShown(boolean shown) {
        // Only showing stores a time; hiding just clears the flag, so last_dialog_shown keeps the
        // latest showing in epoch milliseconds.
        dialogShown = shown;
        UpdateSettings s = settings();
        if (shown && s != null) {
            s.setLong("last_dialog_shown", System.currentTimeMillis());
        }
    }

    public void onDialogDismissed(boolean byUser) {
        dialogShown = false;
    }

    public void onCancel(boolean byUser) {
        onDialogDismissed(byUser);
        // Every cancel path, by the user or not, logs event type 1.
        EventLogger.logEvent(1);
    }

    public void onCancelClicked() {
        onCancel(true);
    }

    public void onCancelClicked(boolean autoDismiss) {
        onCancel(true);
    }

    public void onConfirm(boolean pending) {
        onCancel(true);
    }

    public void onConfirmClicked(boolean autoDismiss) {
        // The confirm and install hooks only log event type 2; none of them starts a download or
        // an install.
        EventLogger.logEvent(2);
    }

    public void onInstallClicked() {
        EventLogger.logEvent(2);
    }

    public void onInstallClicked(boolean autoDismiss) {
        EventLogger.logEvent(2);
    }

    public void onUpdate(boolean pending) {
        EventLogger.logEvent(2);
    }

    public void onStartUpdate() {
        // The start hooks all reset installStarted so a new download is not taken as already
        // installing.
        installStarted = false;
    }

    public void onDownloadStart() {
        installStarted = false;
    }

    public void resetDownloadState() {
        installStarted = false;
    }

    public void markInstallStarted() {
        installStarted = true;
    }

    public void prepareInstall() {
        markInstallStarted();
        // Clears the ready notification once installation begins.
        cancelNotification(NOTIFY_READY);
    }

    public void onInstallStart() {
        prepareInstall();
    }

    public boolean isInstallStarted() {
        return installStarted;
    }

    // ---- download ----

    public boolean isUpdating() {
        return updating;
    }

    public boolean canStartUpdate() {
        // Stricter than startDownload itself, which checks only the URL and the updating flag, not
        // whether the version is newer.
        return canUpdate() && !updating && !TextUtils.isEmpty(str("download_url"));
    }

    public boolean canDownload() {
        return canStartUpdate();
    }

    public void getProgress(DownloadProgress p) {
        // Reads the two volatile counters separately, so a read during a download can pair a new
        // count with an old total.
        p.set(downloaded, total);
    }

    /** The finished APK of the latest version, or null. */
    public File getDownloadedApk() {
        Context c = getContext();
        String url = str("download_url");
        // Null unless the download helper reports this URL as fully downloaded; the file is then
        // its save folder joined with its name.
        if (c == null || TextUtils.isEmpty(url) || !UpdateDownloadHelper.getInstance().isApkDownloaded(c, url)) {
            return null;
        }
        DownloadInfo info = com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().getDownloadInfo(c, url);
        return new File(info.getSavePath(), info.getName());
    }

    public File getDownloadedFile() {
        return getDownloadedApk();
    }

    public File getDownloadedFile(boolean checkInstalled) {
        return getDownloadedApk();
    }

    public File findDownloadedFile(boolean checkInstalled) {
        return getDownloadedApk();
    }

    public void installApk(Context context, File apk) {
        markInstallStarted();
        // installStarted is set before the attempt, even when installApk returns false.
        ApkInstallUtils.installApk(context, apk);
    }

    public void startDownloadNow() {
        startDownload();
    }

    public void startDownload(boolean userStarted) {
        startDownload();
    }

    public void onDownloadRequested(boolean userStarted) {
        startDownload();
    }

    /** Downloads the latest APK; progress and the result go to the listeners and the notification. */
    public void startDownload() {
        final Context c = getContext();
        final String url = str("download_url");
        // A call while a download runs is ignored, so this controller runs at most one download at
        // a time.
        if (c == null || TextUtils.isEmpty(url) || updating) {
            return;
        }
        // Set before the helper call so a start from inside a callback is rejected; each terminal
        // callback (success, failure, cancel) clears it.
        updating = true;
        downloaded = 0;
        total = 0;
        // For example, package com.demo.app at version 120 gives "com.demo.app_120.apk".
        String name = c.getPackageName() + "_" + getLatestVersionCode() + ".apk";
        // The returned id is what cancelDownload later hands to AppDownloader.
        downloadId = UpdateDownloadHelper.getInstance().startDownload(url, name, c, false, false, false,
                new UpdateDownloadListener() {
                    @Override
                    public void onStart(DownloadInfo info) {
                        notifyListeners(l -> l.onStateChanged(true));
                    }

                    @Override
                    public void onProgress(DownloadInfo info) {
                        downloaded = (int) info.getCurBytes();
                        total = (int) info.getTotalBytes();
                        // Copied into locals for the posted lambda, so listeners get this event's
                        // values even if a later progress call overwrites the fields.
                        final int cur = downloaded, all = total;
                        notifyListeners(l -> l.onProgressChanged(cur, all, true));
                        // Long math keeps 100 × cur from overflowing int: 512 of 2048 bytes gives
                        // 100 × 512 / 2048 = 25; an unknown total of 0 shows 0%.
                        showProgressNotification(c, all > 0 ? (int) (100L * cur / all) : 0);
                    }

                    @Override
                    public void onSuccess(DownloadInfo info) {
                        updating = false;
                        cancelNotification(NOTIFY_PROGRESS);
                        // Listeners get the task id and total size as text before the final
                        // success result.
                        notifyListeners(l -> l.onMessage(info.getId(), String.valueOf(info.getTotalBytes()), true));
                        notifyListeners(l -> l.onResult(true, true));
                    }

                    @Override
                    public void onFailed(DownloadInfo info, BaseException e) {
                        updating = false;
                        cancelNotification(NOTIFY_PROGRESS);
                        // parseError turns the exception into readable text for the log only;
                        // listeners see just onResult(false, true).
                        Log.w(TAG, "download failed: " + UpdateDownloadHelper.getInstance().parseError(c, e), e);
                        notifyListeners(l -> l.onResult(false, true));
                    }

                    @Override
                    public void onCanceled(DownloadInfo info) {
                        updating = false;
                        // A cancel clears state but sends no onResult to listeners.
                        cancelNotification(NOTIFY_PROGRESS);
                    }
                });
    }

    public void cancelDownload() {
        // Only a running download with a known id is cancelled; the state reset then arrives
        // through onCanceled.
        if (updating && downloadId >= 0) {
            com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().cancel(downloadId);
        }
    }

    private interface ListenerCall {
        void call(UpdateStatusListener l);
    }

    private void notifyListeners(ListenerCall call) {
        // Each call is posted separately, and the main looper runs posts in order, so listeners
        // see events in the order they were raised.
        mainHandler.post(() -> {
            for (UpdateStatusListener l : listeners) {
                call.call(l);
            }
        });
    }

    private void showProgressNotification(Context c, int percent) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // Channels are required from Android 8.0 on; creating the "update" channel again with the
        // same id adds no second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("update", getAppName(), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent pi = PendingIntent.getActivity(c, 0, new Intent(c, UpdateProgressActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        UpdateOptions o = options();
        int icon = o != null && o.getNotifyIcon() != 0 ? o.getNotifyIcon() : android.R.drawable.stat_sys_download;
        Notification n = NotificationHelper.buildIntentNotification(c, new NotificationCompat.Builder(c, "update"),
                icon, null, getAppName(), getAppName(), percent + "%", percent, pi);
        // The fixed id makes each progress call replace the previous notification instead of
        // stacking a new one.
        nm.notify(NOTIFY_PROGRESS, n);
    }

    void cancelNotification(int id) {
        Context c = getContext();
        // With no context or no notification service nothing is cancelled.
        NotificationManager nm = c == null ? null : (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}

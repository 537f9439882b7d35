/*
 * Checks a server for a newer build of the app and walks the user through downloading and
 * installing it. startCheck runs the task only when the network is up. doInBackground asks
 * requester whether an update is needed, fetches the version JSON, lets reporter confirm it, and
 * accepts it only if its download host passes isValidDownloadUrl. onPostExecute then shows an OTA,
 * forced or optional dialog; its button installs a file already in the app's external Downloads
 * folder, opens the market, or enqueues a DownloadManager job whose completion broadcast leads to
 * installApk. UpdatePrefs keeps state across runs: the active download id, the last check time,
 * the last seen version code and whether the optional dialog may appear.
 */
package com.draberen.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.draberen.trackerlib.Agent;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import unnamed.Requester;
import unnamed.BundleHelper;

public class ApkUpdater extends AsyncTask<Void, Void, Version> implements DialogInterface.OnDismissListener {
    private static final String TAG = "ApkUpdater";
    private Context context;
    /**
     * True when the user started the check: it fires the listener callbacks, toasts every outcome,
     * logs the start event and bypasses the stored "don't show" preference.
     */
    private boolean manual;
    private String updateUrl;
    private Requester requester;
    private String messageFormat;
    private Requester reporter;
    private boolean verifyMd5 = false;
    private String eventPrefix;
    private DownloadCompleteReceiver downloadReceiver;
    private boolean exitOnFailure;
    private UpdateCheckCallback listener = null;
    /**
     * Md5 of the file being downloaded; a dialog button sets it when a download is enqueued, and
     * the receiver's worker thread reads it and then clears it.
     */
    private String expectedMd5;
    private String appName;
    /**
     * When set, the optional dialog is shown even after the user declined it for the current
     * version code.
     */
    private boolean alwaysShow;
    /**
     * Byte count shown in the forced-update message when the server reports a size of zero or
     * less.
     */
    private long defaultSize;

    public ApkUpdater(Activity activity, String updateUrl, boolean manual) {
        this.context = activity;
        this.manual = manual;
        this.updateUrl = updateUrl;
        // Prefix for analytics event names; startCheck appends a numeric event code to it.
        this.eventPrefix = "A" + AppUtils.getAppCode(activity);
        // The tracker is initialised with the application context before startCheck sends its
        // first event.
        Agent.getInstance().init((Application) activity.getApplicationContext());
        initRequesters(activity);
    }

    public ApkUpdater(Activity activity, String updateUrl, boolean manual, String appName, long defaultSize) {
        this(activity, updateUrl, manual);
        this.appName = appName;
        this.defaultSize = defaultSize;
    }

    /**
     * Two separate Requester instances: requester answers whether an update is needed, and
     * reporter confirms the parsed version.
     */
    private void initRequesters(Context context) {
        requester = new Requester(context);
        reporter = new Requester(context);
    }

    public void setListener(UpdateCheckCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs after every path that ends without an update dialog and whenever an update dialog is
     * dismissed; it shows the prompt only when exitOnFailure is set and the host is still alive.
     */
    private void showNotice() {
        if (exitOnFailure && !isActivityGone()) {
            UpdatePrompt updatePrompt = new UpdatePrompt();
            updatePrompt.checkAndShow(context);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only manual checks notify the listener; checkComplete in onPostExecute is the matching
        // call.
        if (manual && listener != null) {
            listener.checkContinue();
        }
    }

    @Override
    protected Version doInBackground(Void... params) {
        UpdatePrefs prefs = UpdatePrefs.getInstance(context);
        // A download still running from an earlier run ends the check with null, before any
        // network request.
        long downloadId = prefs.getDownloadId();
        if (AppUtils.isDownloading(context, downloadId)) {
            return null;
        }

        try {
            // The request carries the configured update URL and need_update=1.
            Bundle bundle = BundleHelper.putString(null, "uri", updateUrl);
            BundleHelper.putInt(bundle, "need_update", 1);
            Bundle response = requester.request(bundle);
            // A missing response still goes on to the update check
            boolean needUpdate = response == null
                    || BundleHelper.getInt(response, "need_update") == 1;
            // The server gave a need_update other than 1. Returning a Version flagged as not
            // needed makes onPostExecute show the "no update" path instead of the failure path.
            if (!needUpdate) {
                Version version = new Version();
                version.setNeedUpdate(false);
                return version;
            }

            // The URL to fetch comes from the response, not from the field of the same name. With
            // no response it is empty, and downloadText returns null for it.
            String updateUrl = response == null ? "" : BundleHelper.getString(response, "uri");
            String json = downloadText(updateUrl);
            // A response from this configuration endpoint adds one level of indirection: its JSON
            // holds a "uri" whose content is the real version JSON.
            if (updateUrl.contains("setting.vendor.com.example/config")) {
                JSONObject jsObj = new JSONObject(json);
                String url = jsObj.getString("uri");
                json = downloadText(url);
            }

            JSONObject jsObj = new JSONObject(json);
            Version version = Version.fromJson(context, jsObj);

            // The parsed version is folded into the original response and sent through reporter.
            // The reply, converted back to Version, replaces the parsed one, so a null reply makes
            // the result null.
            Bundle request = BundleHelper.putVersion(response, version);
            Bundle confirm = reporter.request(request);
            version = confirm == null ? null : BundleHelper.toObject(confirm, Version.class);

            // The check time is recorded for no version, for "no update needed", or for an update
            // whose URL passes the host check. A needed update with a rejected URL returns null
            // without recording a time.
            if (version == null || !version.isNeedUpdate() || isValidDownloadUrl(version)) {
                prefs.setUpdateTime(System.currentTimeMillis());
                return version;
            } else {
                if (version != null) {
                    Log.e(TAG, "Invalid version info:" + version.toString());
                }
                return null;
            }

        } catch (Exception e) {
            // Any network, parse or requester failure lands here. The time is still recorded, so a
            // failed check counts as a completed one.
            Log.e(TAG, "update error", e);
            prefs.setUpdateTime(System.currentTimeMillis());
            return null;
        }
    }

    /**
     * Returns the body of an http or https URL decoded as UTF-8. It returns null for a non-network
     * URL or when all three open attempts fail, and the stream is closed in every case.
     */
    private String downloadText(String urlStr) throws Exception {
        if (!URLUtil.isNetworkUrl(urlStr)) {
            Log.i("ApkUpdater", "valid url:" + urlStr);
            return null;
        }

        InputStream is = null;
        try {
            UrlFetcher fetcher = new UrlFetcher();
            is = fetcher.openWithRetry(urlStr);
            if (is == null) {
                return null;
            }
            return UrlFetcher.readString(is, "UTF-8");
        } finally {
            UrlFetcher.closeQuietly(is);
        }
    }

    @Override
    protected void onPostExecute(Version result) {
        super.onPostExecute(result);
        if (manual && listener != null) {
            listener.checkComplete();
        }

        // Dispatch order: OTA comes before forced, and forced before optional. Each dialog is
        // skipped if the Activity is finishing or destroyed, which avoids attaching a window to a
        // dead Activity.
        if (context == null) {
            return;
        } else if (result != null) {
            if (result.isNeedUpdate()) {
                if (result.isOtaUpdate()) {
                    if (!isActivityGone()) {
                        showOtaDialog(result.isForceUpdate());
                    }
                } else if (result.isForceUpdate()) {
                    if (!isActivityGone()) {
                        showForceUpdateDialog(result);
                    }
                } else {
                    if (!isActivityGone()) {
                        showUpdateDialog(context, result);
                    }
                }
            } else {
                showNotice();
                if (manual) {
                    String msg = context.getString(R.string.no_updated_version);
                    ToastHelper.show(context, msg);
                }
            }
        } else {
            showNotice();
            // A manual check that ended null only because a download is running shows no failure
            // toast.
            if (manual) {
                UpdatePrefs prefs = UpdatePrefs.getInstance(context);
                long downloadId = prefs.getDownloadId();
                if (AppUtils.isDownloading(context, downloadId)) {
                    return;
                }

                String errTip = context.getString(R.string.check_update_fail);
                ToastHelper.show(context, errTip);
            }
        }
    }

    /**
     * Each AsyncTask can be executed once, so a new ApkUpdater is needed for every check. Returns
     * false without running when offline; a manual check then toasts the offline message.
     */
    public boolean startCheck() {
        if (manual) {
            Agent.getInstance().onEvent(eventPrefix + "7006");
        }

        if (AppUtils.isNetworkAvailable(context)) {
            execute();
            return true;
        } else {
            if (manual) {
                String msg = context.getString(R.string.no_network);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
            showNotice();
            return false;
        }
    }

    public void setMessageFormat(int resId) {
        if (context != null) {
            messageFormat = context.getString(resId);
        }
    }

    /**
     * verifyMd5 affects only isApkDownloaded; the receiver's install path compares md5 whenever
     * expectedMd5 is set.
     */
    public void setVerifyMd5(boolean verify) {
        if (context != null) {
            verifyMd5 = verify;
        }
    }

    private void startDownload() {
        registerDownloadReceiver(false);
    }

    /**
     * Registers a new DOWNLOAD_COMPLETE receiver and keeps it in downloadReceiver. It is
     * synchronized with unregisterDownloadReceiver because the receiver unregisters itself from a
     * worker thread. exitOnFinish is stored in the receiver's manual field.
     */
    synchronized private void registerDownloadReceiver(boolean exitOnFinish) {
        if (context != null) {
            downloadReceiver = new DownloadCompleteReceiver(exitOnFinish);
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, filter);
        }
    }

    /**
     * A second call finds the field null and does nothing.
     */
    synchronized private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Accepts only a version that needs an update and has a parseable URL. The URL's authority
     * must exactly equal one of three listed hosts, or its lowercased host must equal the listed
     * domain or end with it as a subdomain. Authority comparisons are case-sensitive and include
     * any port, so a listed host followed by ":8080" fails, while any subdomain of the listed
     * domain passes the suffix check.
     */
    private boolean isValidDownloadUrl(Version version) {
        if (version == null) {
            return false;
        }

        if (!version.isNeedUpdate()) {
            return false;
        }

        String url = version.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            URL checkUrl = new URL(url);
            String authority = checkUrl.getAuthority();
            String host = checkUrl.getHost();
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            if (!TextUtils.isEmpty(authority)
                    && (authority.equals("dl.vendor.cn.example")
                    || authority.equals("dl2.vendor.cn.example")
                    || authority.equals("update.vendoros.com.example")
                    || host.equals("vendor.com.example")
                    || host.endsWith(".vendor.com.example"))) {
                return true;
            } else {
                Log.e(TAG, "Invalid download url:" + url);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The forced dialog cannot be dismissed by back or by touching outside. Its cancel button
     * exits the app, and its message uses mobile or wifi wording, with the size falling back to
     * defaultSize.
     */
    private void showForceUpdateDialog(final Version version) {
        String msg;
        if (AppUtils.isMobileNetwork(context)) {
            msg = context.getString(R.string.force_update__var_mobile, appName,
                    version.getName(),
                    toMegabytes(version.getSize() > 0 ? version.getSize() : defaultSize));
        } else {
            msg = context.getString(R.string.force_update__var_wifi, appName,
                    version.getName(),
                    toMegabytes(version.getSize() > 0 ? version.getSize() : defaultSize));
        }

        int titleId = R.string.update_download;
        // The button reads "install" instead of "download" when a matching file already exists;
        // with verifyMd5 on, this check may delete a mismatched file.
        if (isApkDownloaded(context, version.getUrl(), version.getMd5())) {
            titleId = R.string.update_install;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(R.string.check_update);
        dialog.setMessage(msg);
        dialog.setPositiveButton(titleId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
                    return;
                }

                // The network check runs before this branch, even when the file is already on
                // disk. Order: install a local file, else open the market and exit, else enqueue a
                // download. The download path needs storage permission and returns silently
                // without it.
                if (isApkDownloaded(context, version.getUrl(), version.getMd5())) {
                    installApk(context, version.getUrl());
                } else if (AppUtils.canOpenMarket(context)) {
                    Context cxt = context.getApplicationContext();
                    AppUtils.openMarket(context, cxt.getPackageName());
                    exitApp();
                } else {
                    if (!PermissionChecker.hasPermissions(context, PermissionChecker.STORAGE_PERMISSIONS)) {
                        return;
                    }

                    long downloadId = AppUtils.enqueueDownload(context, version.getUrl());
                    UpdatePrefs.getInstance(context).setDownloadId(downloadId);
                    // Automatic checks turn the show flag back on so the optional prompt is
                    // allowed again later.
                    if (!manual) {
                        UpdatePrefs.getInstance(context).setShowDialog(true);
                    }
                    expectedMd5 = version.getMd5();
                    startDownload();
                }
            }
        });
        dialog.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        dialog.setCancelable(false);
        AlertDialog dlg = dialog.create();
        dlg.setOnDismissListener(this);
        // Without an Activity window the dialog needs a system window type: TYPE_TOAST from KitKat
        // on, TYPE_PHONE before.
        if (!(context instanceof Activity)) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                    : WindowManager.LayoutParams.TYPE_PHONE;
            dlg.getWindow().setType(type);
        }
        dlg.show();
    }

    /**
     * A version code above the stored one turns the show flag on and stores that code. Example:
     * stored 40, server 41 gives flag true and stored 41; the user cancels, so the flag is false;
     * the next check with 41 shows nothing until 42 arrives.
     */
    private void showUpdateDialog(Context context, final Version version) {
        if (version.getCode() > UpdatePrefs.getInstance(this.context).getCheckVersion()) {
            UpdatePrefs.getInstance(this.context).setShowDialog(true);
            UpdatePrefs.getInstance(this.context).setCheckVersion(version.getCode());
        }

        // Automatic checks show this dialog only if the flag is on or alwaysShow is set.
        if (!alwaysShow && !manual && !UpdatePrefs.getInstance(this.context).getShowDialog()) {
            return;
        }

        AlertDialog.Builder dialog;
        if (manual) {
            dialog = new AlertDialog.Builder(context);
        } else {
            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // messageFormat must be set through setMessageFormat first; the version name is its only
        // format argument.
        dialog.setMessage(String.format(messageFormat, version.getName()));
        dialog.setTitle(R.string.check_update);
        int titleId = R.string.update_download;
        if (isApkDownloaded(this.context, version.getUrl(), version.getMd5())) {
            titleId = R.string.update_install;
        }

        dialog.setPositiveButton(titleId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
                    return;
                }

                // Same branch order as the forced dialog, but opening the market does not exit the
                // app.
                if (isApkDownloaded(context, version.getUrl(), version.getMd5())) {
                    installApk(context, version.getUrl());
                } else if (AppUtils.canOpenMarket(context)) {
                    Context cxt = context.getApplicationContext();
                    AppUtils.openMarket(context, cxt.getPackageName());
                } else {
                    if (!PermissionChecker.hasPermissions(context, PermissionChecker.STORAGE_PERMISSIONS)) {
                        return;
                    }

                    long downloadId = AppUtils.enqueueDownload(context, version.getUrl());
                    UpdatePrefs.getInstance(context).setDownloadId(downloadId);
                    if (!manual) {
                        UpdatePrefs.getInstance(context).setShowDialog(true);
                    }
                    expectedMd5 = version.getMd5();
                    startDownload();
                }
            }
        });
        dialog.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Declining an automatic prompt suppresses it until a higher version code arrives.
                if (!manual) {
                    UpdatePrefs.getInstance(context).setShowDialog(false);
                }
            }
        });
        // The back key cancels the dialog, but touching outside does not.
        dialog.setCancelable(true);
        AlertDialog dlg = dialog.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnDismissListener(this);
        if (!(this.context instanceof Activity)) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                    : WindowManager.LayoutParams.TYPE_PHONE;
            dlg.getWindow().setType(type);
        }
        dlg.show();
    }

    /**
     * The OTA notice has only a cancel button, and it exits the app only when the update is
     * forced.
     */
    private void showOtaDialog(final boolean exitOnCancel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(R.string.check_update);
        dialog.setMessage(context.getString(R.string.ota_upate_hint, appName));
        dialog.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (exitOnCancel) {
                    exitApp();
                }
            }
        });
        dialog.setCancelable(false);
        AlertDialog dlg = dialog.create();
        dlg.setOnDismissListener(this);
        if (!(context instanceof Activity)) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                    : WindowManager.LayoutParams.TYPE_PHONE;
            dlg.getWindow().setType(type);
        }
        dlg.show();
    }

    /**
     * Every update dialog's dismissal, by a button or otherwise, funnels into showNotice.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        showNotice();
    }

    /**
     * For an Activity, finish runs first and the process is killed 300 ms later on a Timer thread;
     * any other context kills the process at once.
     */
    private void exitApp() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Process.killProcess(Process.myPid());
                }
            }, 300);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * A null context counts as gone, and a non-Activity context never does. isDestroyed is
     * consulted only from API 17.
     */
    private boolean isActivityGone() {
        boolean gone = true;
        if (context != null) {
            gone = false;

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    gone = activity.isFinishing() || activity.isDestroyed();
                } else {
                    gone = activity.isFinishing();
                }
            }
        }

        return gone;
    }


    private class DownloadCompleteReceiver extends BroadcastReceiver {
        private boolean manual;

        public DownloadCompleteReceiver(boolean manual) {
            this.manual = manual;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The query matches only the stored download id, and only when that download
            // succeeded. A completion broadcast for any other download yields an empty cursor.
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(UpdatePrefs.getInstance(context).getDownloadId());
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);//only download ok can install
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The cursor query and the later md5 hashing run on a new thread instead of the main
            // thread that calls onReceive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor c = manager.query(query);
                    String path = null;
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                // The receiver unregisters only on a match, so unrelated or failed
                                // downloads leave it listening.
                                unregisterDownloadReceiver();
                                // installApk maps this source URI to a local file name in the same
                                // way isApkDownloaded does.
                                int uriIdx = c.getColumnIndex(DownloadManager.COLUMN_URI);
                                path = c.getString(uriIdx);
                            }
                        } finally {
                            c.close();
                        }
                    }

                    // With no match the path stays null and installApk returns at its empty check;
                    // expectedMd5 is cleared either way.
                    installApk(context, path, expectedMd5);
                    expectedMd5 = null;
                }
            }).start();
        }
    }

    /**
     * Looks for the external files dir plus Download plus the URL's file name. With verifyMd5 on,
     * a file whose md5 differs is deleted and reported as absent.
     */
    public boolean isApkDownloaded(Context context, String apkUrl, String md5) {
        String apkFileName = AppUtils.getFileName(Uri.parse(apkUrl));
        String apkPath = context.getExternalFilesDir(null) + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkFileName;
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return false;
        }

        if (verifyMd5 && !md5.equals(AppUtils.getFileMd5(apkFile))) {
            apkFile.delete();
            return false;
        }

        return true;
    }

    public void installApk(Context context, String path) {
        installApk(context, path, null);
    }

    /**
     * path is a URL or URI; only its file name is used to find the local file. The md5 check is
     * skipped when expectedMd5 is null.
     */
    public void installApk(Context context, String path, String expectedMd5) {
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "download url is null:" + path);
            return;
        }
        String apkFileName = AppUtils.getFileName(Uri.parse(path));
        String apkPath = context.getExternalFilesDir(null) + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkFileName;
        File apkFile = new File(apkPath);
        Log.i(TAG, "Download apk file: " + apkPath);
        if (!apkFile.isFile()) {
            Log.i(TAG, "file is not exist:" + apkFile);
            return;
        }

        if (expectedMd5 != null && !TextUtils.equals(expectedMd5, AppUtils.getFileMd5(apkFile))) {
            Log.i(TAG, "Md5 don't match, do not install file." + expectedMd5 + " | " + AppUtils.getFileMd5(apkFile));
            return;
        }
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Above API 23 a content URI from UpdaterFileProvider under authority packageName.provider
        // is used, with a read grant; earlier versions get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = UpdaterFileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
            Log.i(TAG, "> 23 install uri: " + contentUri.toString());
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Uri contentUri = Uri.fromFile(apkFile);
            Log.i(TAG, "<= 23 install uri: " + contentUri.toString());
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        context.startActivity(install);

        Log.i(TAG, "installApk,fileMd5:" + expectedMd5);
    }

    /**
     * Converts bytes to megabytes with one decimal: 1,600,000 gives 1.526, times 10 is 15.26,
     * which rounds to 15, giving 1.5.
     */
    public float toMegabytes(long outbytes) {
        float result = (outbytes / 1.0f / 1024f / 1024f);
        return (float) (Math.round(result * 10) / 10.0);
    }

}

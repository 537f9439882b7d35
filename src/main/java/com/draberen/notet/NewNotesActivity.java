/*
 * Extends the main notes screen with startup setup, session timing, account-linked push binding
 * and an agreement report sent on each create. Several steps run only when NotesHelper reports
 * network use as granted: the release initializer, the sync service binding, the account refresh
 * and the report. A static instance reference is set in onCreate and cleared in onDestroy, while
 * onStop and onStart share sessionTracker to reset the session after a long pause. The sync and
 * push bindings made here and in refreshAccount are released together in onDestroy.
 */
package com.draberen.notet;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.push.service.PushServiceManager;
import com.draberen.common.sync.services.CommonSyncServiceManager;
import com.draberen.libcommon.LogHelper;
import com.mitara.notes.NotesActivity;
import com.mitara.notes.utils.NotesHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class NewNotesActivity extends NotesActivity{
    /**
     * Created once per activity instance; onStop resets it and onStart compares its current time
     * with its last stop time.
     */
    private TrackerTimeStore sessionTracker;
    private int statusCode = 0;
    /**
     * Refers to the live activity from onCreate until onDestroy, so getInstance returns null
     * before creation and after destruction.
     */
    private static NewNotesActivity instance;
    private SmartisanAccountManager account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the stored status code and writes the same value straight back, before
        // super.onCreate runs.
        statusCode = AppPrefs.getStatusCode(this);
        AppPrefs.saveStatusCode(this, statusCode);
        // With network use granted, the release initializer receives the device id before
        // super.onCreate, ahead of the base notes activity's own setup.
        if (NotesHelper.isNetworkGranted()) {
            ReleaseInitializer.getInstance().init(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
        }
        super.onCreate(savedInstanceState);
        if (sessionTracker == null) {
            sessionTracker = new TrackerTimeStore();
        }
        initAppConfig();
        initSettings();
        instance = this;
        LogHelper.trace();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Density and dpi are saved again only when the current density differs from the saved
        // default; a saved 2.0 with a current 3.0 writes 3.0 and its dpi.
        if (NotesHelper.getDefaultDensity() != dm.density) {
            NotesHelper.saveDefaultDensity(dm.density);
            NotesHelper.saveDefaultDpi(dm.densityDpi);
        }
        if (NotesHelper.isNetworkGranted()) {
            CommonSyncServiceManager.getInstance().bindCommonSyncService2(getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.trace();
        checkSessionTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.trace();
        try {
           // Exceptions from the refresh are printed and swallowed so resuming carries on;
           // agreeGrant calls the same refresh without this guard.
           refreshAccount();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void agreeGrant() {
        super.agreeGrant();
        LogHelper.trace();
        // Re-runs the refresh after the base class handles the grant; it still does nothing unless
        // network use is granted.
        refreshAccount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.trace();
        sessionTracker.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the sync and push services bound in onCreate and refreshAccount, and clears the
        // static instance so getInstance stops returning this destroyed activity.
        CommonSyncServiceManager.getInstance().unbindCommonSyncService2(getApplicationContext());
        PushServiceManager.getInstance().unbindPushService2(getApplicationContext());
        instance = null;
    }

    private void refreshAccount() {
        if (!NotesHelper.isNetworkGranted()) {
            return;
        }
        account = SmartisanAccountManager.getInstance(this);
        // Only a present account sets the linked flag and binds push; without one the stored flag
        // is left as it was.
        if (null != account && account.hasAccount()) {
            AppPrefs.setAccountLinked(this, true);
            PushServiceManager.getInstance().bindPushService2(getApplicationContext());
        }
    }

    public static NewNotesActivity getInstance() {
        return instance;
    }

    private void initAppConfig() {
        AppPrefs.initPrefs(this);
    }

    private void checkSessionTimeout() {
        long currentTime = sessionTracker.getCurrentTime();
        long lastStopTime = sessionTracker.getLastStopTime();
        // The session resets only when the gap exceeds 30 * 1000: a stop at 100000 and a current
        // time of 131000 give 31000 and reset, while a gap of exactly 30000 keeps it.
        if (currentTime - lastStopTime > 30 * 1000) {
            sessionTracker.reset();
        }
    }

    private void initSettings() {
        // The settings-initialized flag is set on every create, and the stored agreement choice is
        // reported only when network use is granted.
        AppPrefs.setSettingsInitialized(this, true);

        boolean isAgreed = AppPrefs.isAgreed(this);
        if (NotesHelper.isNetworkGranted()) {
            reportAgreement(isAgreed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 that is anything but RESULT_OK closes this screen; other
        // request codes go only to the base class.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean shouldCheckMustPermission() {
        // True only while network use is not granted; both legal-document screens answer false.
        return !NotesHelper.isNetworkGranted();
    }

    private void reportAgreement(final boolean agree) {
        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (pi != null) {
                String platform = "android";
                // Package and version names are URL-encoded as UTF-8 and joined by '&' after the
                // fixed words agreement and android, so an agreed report carries
                // agreement&android&<package>&<version>&1, with 0 as the last part otherwise.
                final String packageName = URLEncoder.encode(getPackageName(), "UTF-8");
                String version = URLEncoder.encode(pi.versionName, "UTF-8");
                String agreement = agree ? "1" : "0";
                StringBuilder paramsBuilder = new StringBuilder();
                paramsBuilder.append("agreement");
                paramsBuilder.append("&");
                paramsBuilder.append(platform);
                paramsBuilder.append("&");
                paramsBuilder.append(packageName);
                paramsBuilder.append("&");
                paramsBuilder.append(version);
                paramsBuilder.append("&");
                paramsBuilder.append(agreement);
                final String urlStr = "https://report.notes-service.example/report.html?" + paramsBuilder.toString();
                // The request runs on a new thread because Android rejects network calls on the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendGetRequest(urlStr);
                    }
                }).start();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private boolean sendGetRequest(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            try {
                conn.setRequestMethod("GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("accept", "application/json");
            conn.connect();
            // Reading the response code makes the request complete; the code and body are
            // discarded, and I/O errors are only printed.
            conn.getResponseCode();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        conn.disconnect();
        return true;
    }

}

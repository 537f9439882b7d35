/*
 * Main notes activity. Before the inherited setup runs, it applies the saved language and, once
 * network use is granted, records the device id. Afterwards it stores density changes, reports the
 * plan setting in the background and binds the sync service, and on resume it binds the push
 * service when an account exists. A static field exposes the live instance between onCreate and
 * onDestroy, and a login page opened with request code 1 ends the activity unless it returns
 * RESULT_OK.
 */
package com.draberen.notes;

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

public class NewNotesActivity extends NotesActivity {

    private static NewNotesActivity instance;
    private int localeLanguage = 0;

    private TrackerTimeStore refreshTimer;
    private SmartisanAccountManager account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate so the inherited setup already loads
        // resources in the chosen language.
        localeLanguage = AppPreferences.getLocaleLanguage(this);
        AppPreferences.applyLocale(this, localeLanguage);

        if (NotesHelper.isNetworkGranted()) {
            AppInitializer.getInstance().collectDeviceId(getApplicationContext(), AppLogDeviceIdAgent.getInstance().getDid());
        }
        super.onCreate(savedInstanceState);
        if (refreshTimer == null) {
            refreshTimer = new TrackerTimeStore();
        }
        initPreferences();
        applyFooterPreference();
        instance = this;
        LogHelper.trace();
        DisplayMetrics display = getResources().getDisplayMetrics();
        // Density and dpi are saved only when the density differs from the stored default; for
        // example, a stored 3.0 and a current 2.75 overwrite both values.
        if (NotesHelper.getDefaultDensity() != display.density) {
            NotesHelper.saveDefaultDensity(display.density);
            NotesHelper.saveDefaultDpi(display.densityDpi);
        }

        if (NotesHelper.isNetworkGranted()) {
            CommonSyncServiceManager.getInstance().bindCommonSyncService(getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.trace();
        refreshIfStale();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.trace();
        // Failures of the account refresh are printed and swallowed, so resuming the activity
        // continues.
        try {
            refreshAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void agreeGrant() {
        super.agreeGrant();
        LogHelper.trace();
        refreshAccount();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.trace();
        refreshTimer.saveTrackTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonSyncServiceManager.getInstance().unbindCommonSyncService(getApplicationContext());
        PushServiceManager.getInstance().unbindPushService2(getApplicationContext());
        instance = null;
    }

    private void refreshAccount() {
        if (NotesHelper.isNetworkGranted()) {
            // Cloud login is recorded and the push service bound only when network use is granted
            // and the manager reports an account; otherwise neither changes.
            account = SmartisanAccountManager.getInstance(this);
            if (account != null) {
                if (account.hasAccount()) {
                    AppPreferences.setCloudLogin(this, true);
                    PushServiceManager.getInstance().bindPushService2(getApplicationContext());
                }
            }
        }
    }

    public static NewNotesActivity getInstance() {
        return instance;
    }


    private void initPreferences() {
        boolean isFirstIn = AppPreferences.isFirstEnter(this);
    }


    /**
     * A gap of more than 30000 between currentTime() and the last stamp stores a new stamp; a
     * shorter gap keeps the old one, and onStop always restamps.
     */
    private void refreshIfStale() {
        if (refreshTimer.currentTime() - refreshTimer.getLastTrackTime() > 30000L) {
            refreshTimer.saveTrackTime();
        }
    }

    private void applyFooterPreference() {
        // Writes true before reading the flag back, so the reported value is true.
        AppPreferences.setPlanEnable(this, true);
        if (NotesHelper.isNetworkGranted()) {
            reportAgreement(AppPreferences.isPlanEnable(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Request code 1 is the code AccountWebpageShare uses when it opens the login page.
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean shouldCheckMustPermission() {
        return !NotesHelper.isNetworkGranted();
    }

    private void reportAgreement(final boolean enable) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                // Both values are URL-encoded as UTF-8 before being joined with '&' into the
                // query; the last field is 1 or 0 for the flag.
                String packageName = URLEncoder.encode(getPackageName(), "UTF-8");
                String versionName = URLEncoder.encode(packageInfo.versionName, "UTF-8");
                final String url = "https://stats.example/report.html?agreement&android&" + packageName + "&" + versionName + "&" + (enable ? 1 : 0);

                // The request runs on a new thread because Android forbids network calls on the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestUrl(url);
                    }
                }).start();

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private boolean requestUrl(String urlStr) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            connection.setDoInput(true);
            // This later value replaces the 5000 set above, so the connect timeout in effect is
            // 10000 ms.
            connection.setConnectTimeout(10000);
            connection.setRequestProperty("accept", "application/json");
            connection.connect();
            // Reading the response code sends the request and waits for the reply; the body is
            // never read.
            connection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connection.disconnect();
        // Returns true whatever happened; errors are only printed.
        return true;
    }

}

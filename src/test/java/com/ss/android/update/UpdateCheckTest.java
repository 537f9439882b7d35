/*
 * Runs the update SDK's UpdateService against UpdateServer, with the common context served by a
 * proxy that reports version code 100. The listener records only status changes and download
 * results into events, and await(n) pumps the main looper until n events exist. One test follows a
 * newer version through check, download and the install dialog. One checks that an equal version
 * code is no update, and one withdraws the package before download and expects a false result and
 * no APK.
 */
package com.ss.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.draberen.stubs.UpdateServer;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * A new list per test, since JUnit creates a test object per method; copy-on-write because the
     * SDK may report from other threads while the test polls.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Progress, message and state callbacks are left empty, so event counts depend only on status
     * changes and results.
     */
    private final UpdateStatusListener listener = new UpdateStatusListener() {
        public void onUpdateStatusChanged(int status) { events.add("status " + status); }
        public void onProgressChanged(int current, int total, boolean fg) { }
        public void onMessage(int err, String message, boolean fg) { }
        public void onStateChanged(boolean fg) { }
        public void onResult(boolean updated, boolean fg) { events.add("result " + updated); }
    };
    private UpdateService service;

    @Before
    public void setUp() throws Exception {
        UpdateServer.start();
        // Re-registered in every setUp, so each test starts with the proxy that reports version
        // 100.
        ServiceManager.registerService(AppCommonContext.class, App.at(100));
        service = ServiceManager.getService(UpdateService.class);
        // The update SDK is one per process: drop the dialog an app screen left set in an earlier test.
        com.mitara.notes.init.update.UpdateManager.INSTANCE.setDialog(null);
        // With no custom dialog set, showUpdateDialog opens the SDK's own UpdateDialog, which the
        // first test checks for.
        service.setCustomUpdateDialog(null, null);
    }

    /**
     * Waits until at least count events have arrived, up to 200 rounds of 50 ms, idling the main
     * looper each round.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void newVersionIsFoundDownloadedAndOffered() throws Exception {
        byte[] apk = "apk bytes of 1.0.1".getBytes();
        UpdateServer.publish(101, "1.0.1", "Faster sync", apk);
        service.checkUpdate(-2, listener, false);
        await(1);
        // A published 101 over the reported 100 gives status 1; the equal-version test expects -2
        // for 100 over 100.
        assertEquals("[status 1]", events.toString());
        assertTrue(UpdateServer.checks.get(UpdateServer.checks.size() - 1).contains("update_version_code=100"));

        service.startDownload();
        await(2);
        assertEquals("result true", events.get(1));
        // The downloaded file must match the published bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(service.getUpdateReadyApk().toPath()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.showUpdateDialog(-2, activity, false, "", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // The dialog shows the published version name with a V prefix.
        assertEquals("V1.0.1", ((TextView) dialog.findViewById(R.id.update_version_txt)).getText().toString());
        dialog.findViewById(R.id.install_btn).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        // The install click starts an activity whose intent type is ApkInstallUtils.APK_MIME.
        assertEquals(ApkInstallUtils.APK_MIME, install.getType());
    }

    @Test
    public void sameVersionIsNoNewVersion() throws Exception {
        UpdateServer.publish(100, "1.0.0", "", "apk".getBytes());
        service.checkUpdate(-2, listener, false);
        await(1);
        assertEquals("[status -2]", events.toString());
    }


    @Test
    public void downloadThatFailsIsReportedAndLeavesNoApk() throws Exception {
        UpdateServer.publish(102, "1.0.2", "", "apk".getBytes());
        service.checkUpdate(-2, listener, false);
        await(1);
        // Republishing with null bytes keeps version 102 known from the check but leaves nothing
        // to download.
        UpdateServer.publish(102, "1.0.2", "", null); // the package is withdrawn before the download
        service.startDownload();
        await(2);
        assertEquals("[status 1, result false]", events.toString());
        // After the failed download getUpdateReadyApk gives null, not a partial file.
        assertEquals(null, service.getUpdateReadyApk());
    }

    /** The app's data as the update SDK reads it (the app's own AppCommonContext is part "start"). */
    static final class App {
        static AppCommonContext at(int versionCode) {
            Context c = RuntimeEnvironment.getApplication();
            // The proxy answers by method name: the context, versionCode for all three
            // version-code getters, fixed values for getAid and getAbFlag, "notes" for any other
            // String getter and null otherwise.
            return (AppCommonContext) java.lang.reflect.Proxy.newProxyInstance(App.class.getClassLoader(),
                    new Class<?>[]{AppCommonContext.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "getContext": return c;
                            case "getUpdateVersionCode": case "getVersionCode": case "getManifestVersionCode":
                                return versionCode;
                            case "getAid": return 1883;
                            case "getAbFlag": return 0L;
                            default: return m.getReturnType() == String.class ? "notes" : null;
                        }
                    });
        }
    }
}

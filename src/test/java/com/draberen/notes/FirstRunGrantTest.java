/*
 * Drives the privacy-grant dialog that NewNotesActivity shows on first start. Agree must record
 * the network grant and keep the activity open, Refuse must leave it ungranted and finish the
 * activity, and the first link must open the user agreement. The longest test resets static state
 * in AppInitializer, the settings manager and the AppLog registration so that Agree behaves as on
 * a new install. It then starts the log, settings, survey and DNS servers, sets a connected Wi-Fi
 * network, and waits until the device id is saved and new settings and survey requests arrive.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.bdinstall.InstallFacade;
import com.bytedance.bdinstall.InstallManager;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.SettingsConfigProvider;
import com.bytedance.news.common.settings.SettingsManager;
import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.applogdeviceid.AppLogHelper;
import com.draberen.stubs.HttpDnsServer;
import com.draberen.stubs.LogServer;
import com.draberen.stubs.SettingsServer;
import com.draberen.stubs.SurveyServer;
import com.mitara.notes.PrivacyPolicyUserAgreementActivity;
import com.mitara.notes.utils.NotesHelper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The first-run privacy grant shown by the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGrantTest {

    /**
     * Assigned by startAndGetGrantDialog, and closeTheApp calls it without a null check, so every
     * test must go through that helper.
     */
    private ActivityController<NewNotesActivity> controller;

    /** Tests share one JVM: an activity left running would be recreated by a later test's language switch. */
    @After
    public void closeTheApp() {
        controller.pause().stop().destroy();
    }

    private AlertDialog startAndGetGrantDialog() {
        controller = Robolectric.buildActivity(NewNotesActivity.class).setup();
        // 600 ms of looper time lets posted or briefly delayed start-up work show the dialog. The
        // most recent AlertDialog is then taken as the grant dialog and must be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresTheGrant() {
        // The grant must start unset, so the click below is what stores it.
        assertFalse(NotesHelper.isNetworkGranted());
        AlertDialog dialog = startAndGetGrantDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the work the click posted, so the grant is stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotesHelper.isNetworkGranted());
        assertFalse(controller.get().isFinishing());
    }

    /** A new user's first start: after Agree the device registers and the app's start-up chain runs to its end. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void agreeOnTheFirstStartRunsTheStartUpChain() throws Exception {
        // A new process: the start-up chain has not run, the remote settings are not set up and the device
        // is not registered yet (an earlier test in this JVM may have done all three).
        ReflectionHelpers.setStaticField(AppInitializer.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "INSTANCES")).remove(SettingsConfigProvider.class);
        // The cached SettingsConfigProvider was removed just before. Resetting this flag as well
        // puts the settings manager back to its not-initialized state.
        ReflectionHelpers.setStaticField(SettingsManager.class, "initialized", false);
        forgetTheDeviceRegistration();
        LogServer.start();
        SettingsServer.start();
        SurveyServer.start();
        HttpDnsServer.start();
        // Reports a connected Wi-Fi network, so code that checks connectivity before a request
        // goes ahead.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The servers' lists outlive a single test in this JVM, so the counts are taken now and
        // later checks compare against them instead of zero.
        int registered = LogServer.registrations.size();
        int settingsAsked = SettingsServer.requests.size();
        int surveysAsked = SurveyServer.reports.size();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on a background thread would not fail the test by itself. This handler
        // collects such exceptions so they can be asserted empty, and the finally block restores
        // the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        boolean initialized;
        try {
            startAndGetGrantDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits at most 300 rounds, each 50 ms of looper time plus 50 ms of real sleep. It
            // stops once the device id is saved and both the settings and survey servers have seen
            // new requests. The id check is read again after the loop rather than relying on how
            // the loop ended.
            for (int i = 0; i < 300 && !(AppInitializer.getInstance().isDeviceIdSaved()
                    && SettingsServer.requests.size() > settingsAsked && SurveyServer.reports.size() > surveysAsked); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            initialized = AppInitializer.getInstance().isDeviceIdSaved();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            // The start-up chain ran in this test's "process" only: a later test's start runs its own.
            ReflectionHelpers.setStaticField(AppInitializer.class, "instance", null);
        }
        // Comparing with an empty list puts any collected exceptions into the failure message.
        assertEquals(Collections.emptyList(), uncaught);
        assertTrue(initialized);
        assertTrue(LogServer.registrations.size() > registered);
        assertTrue(SettingsServer.requests.size() > settingsAsked);
        // The most recent survey report must carry the event_id cold_launch.
        assertEquals("cold_launch", SurveyServer.reports.get(SurveyServer.reports.size() - 1).getString("event_id"));
    }

    /**
     * AppLog and its install core as a new process on a new device has them: not started, no ids
     * known or stored, no observers or listeners, so the ids come from a registration with the log
     * server.
     */
    private static void forgetTheDeviceRegistration() {
        // Puts AppLogHelper's own state back to not started and empties its static listener list,
        // which would otherwise still hold callbacks from earlier tests.
        ReflectionHelpers.setStaticField(AppLogDeviceIdAgent.class, "mAppLogDeviceIdAgent", null);
        ReflectionHelpers.setStaticField(AppLogHelper.class, "ApplogInited", false);
        ((List<?>) ReflectionHelpers.getStaticField(AppLogHelper.class, "mOnDeviceConfigUpdateListenerList")).clear();
        ReflectionHelpers.setStaticField(AppLog.class, "config", null);
        ReflectionHelpers.setStaticField(AppLog.class, "install", null);
        ReflectionHelpers.setStaticField(AppLog.class, "idsLoaded", false);
        for (String id : new String[] {"deviceId", "installId", "ssid"}) {
            ReflectionHelpers.setStaticField(AppLog.class, id, "");
        }
        ((List<?>) ReflectionHelpers.getStaticField(AppLog.class, "observers")).clear();
        InstallManager install = InstallFacade.getInstance();
        // Stored install state is cleared only when the install core has a config. The server
        // object that clearState takes is read from a private field of the same instance.
        if (install.getConfigInfo() != null) {
            install.clearState(ReflectionHelpers.getField(install, "server"));
        }
        ((List<?>) ReflectionHelpers.getField(install, "listeners")).clear();
    }

    @Test
    public void refuseKeepsTheAppOfflineAndCloses() {
        AlertDialog dialog = startAndGetGrantDialog();
        // The negative button is Refuse.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NotesHelper.isNetworkGranted());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void userAgreementLinkOpensThePolicyPage() {
        AlertDialog dialog = startAndGetGrantDialog();
        // The dialog's content view is a single TextView whose text carries the links as URLSpans.
        TextView text = (TextView) shadowOf(dialog).getView();
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // Exactly two links, and the first must be the user agreement, as the type extra of the
        // started intent confirms.
        assertEquals(2, links.length);
        // Calling onClick directly acts as a tap on the link. The activity it starts is then read
        // from the activity's queue of started activities.
        links[0].onClick(text);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PrivacyPolicyUserAgreementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("user_agreement", started.getStringExtra("type"));
    }
}

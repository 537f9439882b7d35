/*
 * Robolectric tests for the settings hub. They check the screen each row starts, the update check
 * and offline install against a local update server, and language switching. openHub first
 * resolves the hub's custom action through the package manager, so the manifest filter is tested
 * along with the activity. Update work runs off the main thread, so the update tests poll: idle
 * the main looper, sleep 50 ms, and check again, for at most 200 rounds. Each update test starts
 * the server, publishes a version and saves the network grant before the hub opens.
 */
package com.draberen.notes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.draberen.notes.BackgroundColorActivity;
import com.draberen.notes.FooterSwitchActivity;
import com.draberen.notes.LawInformationActivity;
import com.draberen.notes.R;
import com.draberen.notes.RlsFeedbackActivity;
import com.draberen.notes.RlsSettingActivity;
import com.draberen.notes.SwitchLanguageActivity;
import com.draberen.notes.TextScaleActivity;
import com.draberen.notes.UserExperienceActivity;
import com.draberen.stubs.UpdateServer;
import com.mitara.notes.init.update.UpdateAppContextImpl;
import com.mitara.notes.init.update.UpdateMainDialog;
import com.mitara.notes.utils.NotesHelper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Conscrypt mode OFF keeps Robolectric from installing Conscrypt as the security provider, so
 * connections use the JVM's own TLS stack.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /** The settings hub as the notes list opens it: action mitara.intent.action.more_view. */
    private static MoreActivity openHub() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent carries CATEGORY_DEFAULT, so it only resolves if the manifest filter lists
        // that category too.
        Intent intent = new Intent("mitara.intent.action.more_view").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // If nothing resolves, target is null and the test ends with a NullPointerException
        // instead of an assertion message.
        assertEquals(MoreActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    @Test
    public void rowsOpenTheirScreens() {
        MoreActivity hub = openHub();
        // Each row pairs a view id, boxed as Integer, with the activity class that its click must
        // start.
        Object[][] rows = {
                {R.id.setting_switch_language, SwitchLanguageActivity.class},
                {R.id.setting_text_scale, TextScaleActivity.class},
                {R.id.setting_background_color, BackgroundColorActivity.class},
                {R.id.setting_footer_switch, FooterSwitchActivity.class},
                {R.id.setting_markdown_mode, RlsSettingActivity.class},
                {R.id.setting_feedback, RlsFeedbackActivity.class},
                {R.id.setting_law_info, LawInformationActivity.class},
                {R.id.setting_user_experience, UserExperienceActivity.class},
        };
        // getNextStartedActivity removes the intent it returns, so each round sees only the intent
        // from its own click. A row that starts nothing yields null and a NullPointerException.
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void updateRowOffersTheNewerVersionTheServerHas() throws Exception {
        UpdateServer.start();
        UpdateServer.publish(101, "1.0.1", "Faster sync", "apk".getBytes());
        NotesHelper.saveNetworkGrant(true);
        MoreActivity hub = openHub();
        hub.findViewById(R.id.more_check_upgradation).performClick();
        // Each round runs pending main-thread callbacks and then sleeps 50 ms so the worker can
        // make progress. 200 rounds bound the wait to about 10 seconds plus idling time.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof UpdateMainDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        // If the loop ran out, the latest dialog may be null or some other dialog, and the
        // instanceof check fails the assertion.
        assertTrue(offer instanceof UpdateMainDialog && offer.isShowing());
    }

    @Test
    public void aDownloadedUpdateInstallsWhileOffline() throws Exception {
        // The update SDK is one per process: give it this test's application, not an earlier test's.
        ServiceManager.registerService(AppCommonContext.class, new UpdateAppContextImpl());
        UpdateServer.start();
        UpdateServer.publish(103, "1.0.3", "Offline install", "apk of 1.0.3".getBytes());
        NotesHelper.saveNetworkGrant(true);
        MoreActivity hub = openHub();
        hub.findViewById(R.id.more_check_upgradation).performClick();
        // A null previous lets any UpdateMainDialog count as the offer.
        Dialog offer = awaitOffer(null);
        offer.findViewById(com.mitara.notes.base.R.id.dialog_button_confirm).performClick(); // downloads
        // This first install intent is removed here and not checked. The queue must be empty
        // before the offline confirm so that the later read sees only the second intent.
        for (int i = 0; i < 200 && shadowOf(hub).getNextStartedActivity() == null; i++) { // the install offered when it ends
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The second check offers the same version again. awaitOffer(offer) waits for a new dialog
        // object, not the one still recorded as the latest.
        hub.findViewById(R.id.more_check_upgradation).performClick();
        offer = awaitOffer(offer);
        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network makes the device look offline just before confirming, so the
        // confirm has to work from the file already downloaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offer.findViewById(com.mitara.notes.base.R.id.dialog_button_confirm).performClick();
        Intent install = shadowOf(hub).getNextStartedActivity();
        // The null guard turns a missing install intent into an assertion failure that shows null,
        // instead of a NullPointerException.
        assertEquals("application/vnd.android.package-archive", install == null ? null : install.getType());
    }

    /**
     * Polls until the latest dialog is an UpdateMainDialog other than previous. After 200 rounds
     * it returns whatever dialog is latest even if the wait ran out, so callers then fail on the
     * wrong dialog.
     */
    private static Dialog awaitOffer(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 200 && (!(ShadowDialog.getLatestDialog() instanceof UpdateMainDialog)
                || ShadowDialog.getLatestDialog() == previous); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedToTheHub() {
        MoreActivity hub = openHub();
        // The language screen is built on its own, not started from the hub, while the hub opened
        // above stays alive.
        SwitchLanguageActivity languages = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        shadowOf(list).performItemClick(3); // the header is row 0; row 3 is the third language, 日本語
        ShadowLooper.idleMainLooper();

        // Row 3 is stored as 2: the header shifts each list position up by one, so the stored
        // index is the position minus one, counted from zero.
        assertEquals(2, languages.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).getInt("LocaleLanguage", 0));
        // Reads the language screen's own configuration, which the choice updates before the
        // screen finishes.
        assertEquals(new Locale("ja"), languages.getResources().getConfiguration().locale);
        assertTrue(languages.isFinishing());
        // The label is read from the activity that the static getInstance returns, not from the
        // local hub variable.
        MoreActivity shown = MoreActivity.getInstance();
        assertEquals("日本語", ((TextView) shown.findViewById(R.id.current_language)).getText().toString());
    }
}

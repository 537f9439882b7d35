/*
 * Runs a web-page share end to end against a local WebShareServer stub. setUp starts the stub and
 * grants network use and the listed permissions; shareIntent stores a real note through
 * NotesProvider and builds the intent the preview screen takes. The test signs an account in if
 * needed and presses next in the preview. It waits until the stub has a new page holding the
 * note's text, then waits for the started LongWeiboShareActivity and checks the link it carries.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.draberen.stubs.WebShareServer;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.share.v2.weibo.LongWeiboShareActivity;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.v2.folder.FolderIdName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Sharing a note as a web page from the editor's share menu goes through the built copy with the cloud account. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview lays out its text only where text has a width
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = NativeKeystoreShadow.class)
@RunWith(RobolectricTestRunner.class)
public class RlsWebPageShareTest {
    /**
     * Application of the running test, used by both shareIntent and the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before each test so the preview has somewhere to publish.
        WebShareServer.start();
        // Saves the network grant so the app's network calls go ahead without asking.
        NotesHelper.saveNetworkGrant(true);
        // Grants every permission in PermissionUtils.permissions, so no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(PermissionUtils.permissions);
    }

    /** The intent DetailShareMenu builds for the web-page target. */
    private Intent shareIntent(String text) {
        // Inserts a real note in the folder from createAllNotesFolder so notesid names a stored
        // row; ContentUris.parseId takes the id from the returned URI's last segment, so a row URI
        // ending in /5 gives 5.
        Uri row = app.getContentResolver().insert(NotesProvider.notesFileUri, NoteSaver.toContentValues(
                NoteSaver.buildNote(text, new FolderIdName(NotesHelper.createAllNotesFolder(app)), null)));
        // format_mode 0 is the value new notes get under the no-format setting in
        // SettingsChoiceTest.
        return new Intent().setClassName(app, "com.draberen.notes.RlsWebPageSharePreviewActivity")
                .putExtra("content", text).putExtra("notesid", ContentUris.parseId(row))
                .putExtra("format_mode", 0).putExtra("webpage_title", "Harbour");
    }

    @Test
    public void signedInUsersNoteIsPublishedWithTheirAccount() throws Exception {
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setCellphone("13800000000");
        user.setToken("ticket-7");
        user.setEmail("");
        user.setNickname("Ann");
        user.setPhotoUri("");
        user.setAvatarUrl("");
        user.setAgree("1");
        SmartisanAccountManager accounts = SmartisanAccountManager.getInstance(app);
        if (!accounts.hasAccount()) { // the account manager lives as long as the process
            accounts.addSmartisanAccount(user);
            com.draberen.common.sync.CloudSyncTest.awaitAccountTasks();
        }
        // Pages already on the stub are left out: the new page is the one at index before.
        int before = WebShareServer.pages.size();

        RlsWebPageSharePreviewActivity preview = Robolectric.buildActivity(RlsWebPageSharePreviewActivity.class,
                shareIntent("Day three: harbour")).setup().get();
        preview.nextButton.performClick();
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each time, until
        // the stub holds one more page than before.
        for (int i = 0; i < 200 && WebShareServer.pages.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(WebShareServer.pages.size() > before);
        // The failure message is the whole page; optString gives an empty string when content is
        // missing, so that case fails too.
        assertTrue(WebShareServer.pages.get(before).toString(),
                WebShareServer.pages.get(before).optString("content").contains("Day three: harbour"));

        // The page link goes on to the long-Weibo share screen.
        Intent next = null;
        // Up to 100 tries, 50 ms apart, reading the application's queue of started intents until
        // one appears; next stays null if none does.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(LongWeiboShareActivity.class.getName(), next.getComponent().getClassName());
        Bring2ShareActivityBean link = next.getParcelableExtra("bing_2_share_content");
        // The failure message shows the link, which must be on the stub's upload host.
        assertTrue(link.getTt_url(), link.getTt_url().startsWith("https://upload-service.example/"));
    }
}

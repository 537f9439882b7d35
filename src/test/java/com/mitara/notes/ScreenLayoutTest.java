/*
 * Robolectric tests that build real screens with native text measurement, let their background and
 * posted work finish, then check where views landed, what they show, or that looked-up resources
 * exist. settle() and top() are shared by every layout test: settle() gives both other threads and
 * the main looper time to run, and top() reads a view's vertical position in its window. Any data
 * or local stub server a screen needs is set up before the activity is built. Screens that wait on
 * a network result poll with settle() until the awaited state appears, with a fixed round limit.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberen.notes.sync.MainSyncActivity;
import com.draberen.notes.sync.MoreActivity;
import com.draberen.stubs.UpdateServer;
import com.draberen.stubs.WeiboServer;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.init.update.UpdateMainDialog;
import com.mitara.notes.share.v2.weibo.LongWeiboShareActivity;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.share.v2.weibo.WeiboUserManager;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Screens whose layouts and resources decide whether they open and show their fields (native graphics measure text). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutTest {
    /**
     * The test application, used to build intents, reach the content resolver and read popups the
     * shadow application has recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each of the ten rounds sleeps 30 ms of real time so worker threads can move on, then runs
     * 150 ms of main-looper time so delayed posts fire. One call is therefore about 300 ms of wall
     * time and 1.5 s of looper time, and callers repeat it when they wait for a condition.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    /**
     * getLocationInWindow fills x into index 0 and y into index 1, so only the vertical offset is
     * returned.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void theCloudAccountScreenShowsItsTextBelowTheTitleBar() throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its layout is attached before settle() runs.
        Activity screen = Robolectric.buildActivity(MainSyncActivity.class).setup().get();
        settle();
        View text = screen.findViewById(com.draberen.common.sync.R.id.description_content);
        int window = screen.getWindow().getDecorView().getHeight();
        // The view must have some height and its bottom edge must lie within the decor view. For
        // example, top 120 and height 300 in an 800 window give 420, which passes. The message
        // prints those three numbers on failure.
        assertTrue(top(text) + "+" + text.getHeight() + " of " + window, text.getHeight() > 0 && top(text) + text.getHeight() <= window);
    }

    @Test
    public void theFirstSearchResultShowsBelowTheSearchBar() throws Exception {
        // The all-notes folder is created first so the new note has a folder to be built into.
        FolderIdName all = new FolderIdName(NotesHelper.createAllNotesFolder(app));
        // The note is stored through the provider before the screen is built, so the list loads
        // it. parseId fails early if the returned uri does not end in a row id.
        ContentUris.parseId(app.getContentResolver().insert(NotesProvider.notesFileUri,
                NoteSaver.toContentValues(NoteSaver.buildNote("apricot jam 4712", all, null))));
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, new Intent(app, NotesActivity.class)).setup().get();
        settle();
        // The search field is looked up inside the list view that the list fragment inflated.
        ListView list = notes.fragmentSwitcher.getListFragment().getView().findViewById(R.id.listview_notes);
        // Clicking the field opens the search bar, and settle() lets it appear before it is looked
        // up.
        list.findViewById(R.id.edittext_search).performClick();
        settle();
        // The search bar's editor is cast to an EditText so the query can be typed straight into
        // it.
        View bar = notes.findViewById(R.id.search_bar);
        ((android.widget.EditText) ((mitara.widget.SearchBarCompat) bar).getSearchEditor()).setText("apricot jam 4712");
        // This pause lets the filtered query run and the result rows be laid out.
        settle();
        // findViewById on the list returns the first matching descendant, which is the summary of
        // the first result row.
        TextView first = list.findViewById(R.id.textview_summary);
        assertEquals("apricot jam 4712", first.getText().toString());
        // The first result's top must be at or below the bar's bottom. For example, a bar at 60
        // with height 56 needs the result at 116 or lower.
        assertTrue(top(first) + " under " + (top(bar) + bar.getHeight()), top(first) >= top(bar) + bar.getHeight());
    }

    @Test
    public void theNotesListOpensWhereTheStatusBarViewIsAdded() throws Exception {
        // The subclass is the one instantiated, so the status-bar branch of the layout is taken.
        // Both the status-bar view and the list must then be present.
        NotesActivity notes = Robolectric.buildActivity(StatusBarNotesActivity.class, new Intent(app, NotesActivity.class)).setup().get();
        settle();
        assertTrue(notes.findViewById(R.id.status_bar) != null && notes.findViewById(R.id.listview_notes) != null);
    }

    /** The notes list as on the devices that take the status bar view (activity_notes has no title_bar). */
    public static class StatusBarNotesActivity extends NotesActivity {
        /**
         * Returning true makes the screen take the translucent-status path that adds the
         * status-bar view.
         */
        @Override
        public boolean canTranslucentStatus() {
            return true;
        }
    }

    @Test
    public void theWeiboAccountSwitchOpensTheAccountList() throws Exception {
        // The local stub server must be running before the SDK is set up and the screen opens, so
        // that sign-in has something to answer.
        WeiboServer.start();
        WeiboManager.init(app);
        // The screen is given an empty share bean under the extra key it reads.
        Intent share = new Intent(app, LongWeiboShareActivity.class).putExtra("bing_2_share_content", new Bring2ShareActivityBean());
        Activity screen = Robolectric.buildActivity(LongWeiboShareActivity.class, share).setup().get();
        // Up to 20 settle() rounds, about 6 s of wall time, until at least one signed-in user is
        // stored.
        for (int i = 0; i < 20 && WeiboUserManager.getInstance(app).getUsers().isEmpty(); i++) {
            settle(); // no account yet: the screen signs in through the SDK's web route
        }
        // The account switch opens a popup, which the shadow application records as its latest
        // popup window.
        screen.findViewById(R.id.account_manager).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView accounts = popup.getContentView().findViewById(R.id.account_listview);
        // The popup's list must show exactly one row per stored user.
        assertEquals(WeiboUserManager.getInstance(app).getUsers().size(), accounts.getAdapter().getCount());
    }

    @Test
    public void theUpdateOffersButtonsReadOnOneLine() throws Exception {
        // The update stub publishes version code 102, name "1.0.2", a notes line and a small byte
        // payload, before the check is clicked.
        UpdateServer.start();
        UpdateServer.publish(102, "1.0.2", "Quicker search", "apk".getBytes());
        // The network grant is saved so the upgrade check is allowed to go online.
        NotesHelper.saveNetworkGrant(true);
        Activity hub = Robolectric.buildActivity(MoreActivity.class).setup().get();
        hub.findViewById(com.draberen.notes.R.id.more_check_upgradation).performClick();
        // Up to 100 rounds, about 30 s of wall time, until the latest dialog is the update offer.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof UpdateMainDialog); i++) {
            settle();
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        // One more settle() lays out the offer's buttons, because getLineCount needs a laid-out
        // text layout.
        settle();
        assertEquals(1, ((TextView) offer.findViewById(R.id.dialog_button_confirm)).getLineCount());
        assertEquals(1, ((TextView) offer.findViewById(R.id.dialog_button_cancel)).getLineCount());
    }

    /** Resources the first commit's code looks up by fields of its own R classes, whose ids are pinned. */
    @Test
    public void resourcesTheCodeLooksUpByPinnedIdsExist() {
        int[] ids = {com.ss.android.token.R.string.config_api_error, com.ss.android.token.R.string.invoke_api_error,
                com.ss.android.token.R.string.sdk_version_params_error, com.ss.android.token.R.string.token_host_list_is_not_added,
                smartisan.widget.R.style.SmallButton_Filter, smartisan.widget.R.style.SmallButton_Standard,
                smartisan.widget.R.id.bhm_item_layout, smartisan.widget.R.id.alert, smartisan.widget.R.id.count};
        // The test passes only if every id in the array resolves to a resource name.
        for (int id : ids) {
            app.getResources().getResourceName(id); // throws NotFoundException when the table lacks it
        }
    }
}

/*
 * Drives NotesActivity under Robolectric through the list screen's jobs, from folders and the
 * recycle bin to search, drag-and-drop and pull-to-sync. Each test first seeds the notes provider
 * with insertNote or insertFolder. It then calls start(), which launches the activity, settles the
 * main looper, runs a folder-count update and settles again. Results are read back through count
 * queries on the provider, not only from the screen. dropSingletons clears static instances so a
 * test can begin like a fresh process, and those tests clear them again in finally so later tests
 * are not affected.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.SyncAdapter;
import com.draberen.common.sync.services.CommonSyncService;
import com.draberen.common.sync.services.CommonSyncServiceManager;
import com.draberen.notes.AppPreferences;
import com.draberen.notes.NotesSyncManager;
import com.draberen.stubs.SyncServer;
import com.mitara.notes.base.R;
import com.mitara.notes.data.FolderCountUpdater;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.dslv.DragSortItemView;
import com.mitara.notes.sync.SyncRefreshHeaderView;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.v2.list.ListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ImageTaskManager;

/** The list screen's jobs as a user meets them, from NotesActivity's own Intent. */
@RunWith(RobolectricTestRunner.class)
public class NotesListJobsTest {
    private Application app;
    /**
     * Set by start() or by a test that builds the activity itself; settle() reads its list
     * fragment, so it must be assigned before settle() is called.
     */
    private NotesActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a note in the all-notes folder through NoteSaver, inserts it, and returns the new row
     * id parsed from the returned URI.
     */
    private long insertNote(String text) {
        FolderIdName all = new FolderIdName(NotesHelper.createAllNotesFolder(app));
        return ContentUris.parseId(app.getContentResolver().insert(NotesProvider.notesFileUri,
                NoteSaver.toContentValues(NoteSaver.buildNote(text, all, null))));
    }

    /**
     * The first settle lets the activity's startup work run. The count update and the second
     * settle bring the lists up to date with the new counts.
     */
    private ListView start() throws InterruptedException {
        activity = Robolectric.buildActivity(NotesActivity.class, new Intent(app, NotesActivity.class)).setup().get();
        settle();
        // the folder counts the list starts in the background are done, and the lists reloaded
        updateCounts();
        return settle();
    }

    /**
     * Runs ten rounds. Each round sleeps 30 ms of real time so background threads can advance,
     * moves the main looper 150 ms forward, and lays the list out at 1080x1920. Without the layout
     * the ListView would have no child rows for rowShowing or showsText to find.
     */
    private ListView settle() throws InterruptedException {
        ListView list = activity.fragmentSwitcher.getListFragment().getView().findViewById(R.id.listview_notes);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list;
    }

    /**
     * Depth-first substring match over every TextView under the given view.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private int count(Uri uri, String where, String... args) {
        // try-with-resources closes the cursor even when an assertion later fails.
        try (Cursor c = app.getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theFirstStartHasThePresetNotes() throws Exception {
        start();
        // The preset flag plus the localized text of the first preset note proves the presets were
        // written on first start.
        assertTrue(count(NotesProvider.notesFileUri, "preset_tip = 1 AND detail = ?",
                app.getString(R.string.preset_note_001)) > 0);
    }

    @Test
    public void aLanguageChangeGivesEachMigratedTipItsOwnText() throws Exception {
        // Closes and clears the database helper so the activity opens a fresh one after the tip
        // row and flag below are written.
        dropSingletons(com.mitara.notes.data.NotesDatabaseHelper.class);
        try {
            ContentValues tip = new ContentValues();
            tip.put("preset_tip", 1);
            // Marks the inserted note as a preset tip, giving the activity a tip to rewrite.
            app.getContentResolver().update(NotesProvider.notesFileUri, tip, "_id = " + insertNote("tip 4711"), null);
            NotesHelper.saveDb25Flag(true);
            start();
            // Exactly one tip ends up with the localized long-press-sort text, so the single tip
            // was not duplicated.
            assertEquals(1, count(NotesProvider.notesFileUri, "preset_tip = 1 AND detail = ?",
                    app.getString(R.string.preset_tip2_long_press_sort)));
        } finally {
            // Cleared again so later tests do not share the helper this test opened.
            dropSingletons(com.mitara.notes.data.NotesDatabaseHelper.class);
        }
    }

    @Test
    public void theFolderPanelCreatesAFolderAndOpensIt() throws Exception {
        start();
        activity.findViewById(R.id.app_title).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // On the folder panel, the right button opens the name dialog that the next lines fill in.
        popup.getContentView().findViewById(smartisan.widget.R.id.right_btn).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_et)).setText("Trips 4711");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Rows marked deleted = 1 are excluded, so only a live folder counts.
        assertEquals(1, count(NotesProvider.notesFoldersUri, "title = ? AND deleted != 1", "Trips 4711"));

        ListView panel = panelList(openFolderPanel());
        int row = positionOf(panel, "Trips 4711");
        // The row is passed as a freshly built adapter view, with its position also used as the
        // id.
        panel.performItemClick(panel.getAdapter().getView(row, null, panel), row, row);
        settle();
        // The activity title switches to the folder that was opened.
        assertEquals("Trips 4711", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
    }

    /**
     * Relies on the tap creating a new popup, because it returns whichever popup Robolectric saw
     * last.
     */
    private PopupWindow openFolderPanel() throws InterruptedException {
        activity.findViewById(R.id.app_title).performClick();
        settle();
        return shadowOf(app).getLatestPopupWindow();
    }

    private static ListView panelList(PopupWindow popup) {
        return popup.getContentView().findViewById(smartisan.widget.R.id.menu_list);
    }

    /**
     * Linear scan over the panel's Folder items. A missing title throws an AssertionError that
     * names the folder.
     */
    private static int positionOf(ListView panel, String title) {
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            if (title.equals(((Folder) panel.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no folder " + title);
    }

    /**
     * Only the title is set; the new row id is narrowed to int to match how the tests use folder
     * ids.
     */
    private int insertFolder(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return (int) ContentUris.parseId(app.getContentResolver().insert(NotesProvider.notesFoldersUri, values));
    }

    @Test
    public void theEditorMovesANoteIntoAFolderAndTheCountFollows() throws Exception {
        int folder = insertFolder("Recipes 4711");
        long id = insertNote("onion soup 4711");
        // Both rows are inserted before start(), so the first load of the list already includes
        // them.
        ListView list = start();
        View note = rowShowing(list, "onion soup 4711");
        int position = list.getPositionForView(note);
        // Opening the note puts the activity into its editor, which shows the folder-move button.
        list.performItemClick(note, position, list.getItemIdAtPosition(position));
        settle();
        activity.findViewById(R.id.folder_move).performClick();
        settle();
        ListView panel = panelList(shadowOf(app).getLatestPopupWindow());
        int row = positionOf(panel, "Recipes 4711");
        panel.performItemClick(panel.getAdapter().getView(row, null, panel), row, row);
        settle();
        // The move is checked only after going back from the editor.
        activity.onBackPressed();
        settle();
        assertEquals(1, count(NotesProvider.notesFileUri, "_id = " + id + " AND notefolderid = " + folder));
        // The folder's count column reflects the move only after a count update has run.
        updateCounts();
        assertEquals(1, count(NotesProvider.notesFoldersUri, "_id = " + folder + " AND count = 1"));
    }

    @Test
    public void theFolderPanelRenamesAndDeletesAFolder() throws Exception {
        int folder = insertFolder("Old name 4711");
        start();
        PopupWindow popup = openFolderPanel();
        // The left button switches the panel into edit mode, where rows show rename and select
        // controls.
        popup.getContentView().findViewById(smartisan.widget.R.id.left_btn).performClick();
        ListView panel = panelList(popup);
        View row = panel.getAdapter().getView(positionOf(panel, "Old name 4711"), null, panel);
        row.findViewById(R.id.folder_rename).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_et)).setText("New name 4711");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, count(NotesProvider.notesFoldersUri, "_id = " + folder + " AND title = ?", "New name 4711"));

        popup = openFolderPanel();
        popup.getContentView().findViewById(smartisan.widget.R.id.left_btn).performClick();
        panel = panelList(popup);
        row = panel.getAdapter().getView(positionOf(panel, "New name 4711"), null, panel);
        ((android.widget.CheckBox) row.findViewById(R.id.folder_select)).setChecked(true);
        // With the checkbox ticked, the right button deletes the selected folders.
        popup.getContentView().findViewById(smartisan.widget.R.id.right_btn).performClick();
        settle();
        // Zero live rows covers the folder being removed or being marked deleted.
        assertEquals(0, count(NotesProvider.notesFoldersUri, "_id = " + folder + " AND deleted != 1"));
    }

    @Test
    public void theRecycleBinRestoresAndDeletesForGood() throws Exception {
        long kept = insertNote("old letter 4711");
        long gone = insertNote("old receipt 4711");
        ContentValues bin = new ContentValues();
        // folder_type 3 is the recycle bin, the same value
        // rowButtonsStarPinAndDeleteToTheRecycleBin expects after a delete.
        bin.put("folder_type", 3);
        app.getContentResolver().update(NotesProvider.notesFileUri, bin, "_id IN (" + kept + "," + gone + ")", null);
        ListView list = openRecycleBin();
        rowShowing(list, "old letter 4711").findViewById(R.id.list_item_delete_restore).performClick();
        rowShowing(list, "old receipt 4711").findViewById(R.id.list_item_delete_complete).performClick();
        settle();
        // Restoring moves the note out of folder type 3.
        assertEquals(1, count(NotesProvider.notesFileUri, "_id = " + kept + " AND folder_type != 3"));
        assertEquals(0, count(NotesProvider.notesFileUri, "_id = " + gone + " AND deleted != 1"));
    }

    @Test
    public void aNoteDeletedForGoodFromItsPageStaysInSightWhileItsDeleteEffectPlays() throws Exception {
        long gone = insertNote("old ticket 4711");
        ContentValues bin = new ContentValues();
        bin.put("folder_type", 3);
        app.getContentResolver().update(NotesProvider.notesFileUri, bin, "_id = " + gone, null);
        ListView list = openRecycleBin();
        View note = rowShowing(list, "old ticket 4711");
        list.performItemClick(note, list.getPositionForView(note), gone);
        settle();
        activity.findViewById(R.id.delete_complete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(smartisan.widget.R.id.btn_ok).performClick();
        // Only the main looper is advanced, without settle(), so the detail page is checked while
        // its delete effect is still running.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the icons drift down and fade
        assertEquals(View.VISIBLE, activity.fragmentSwitcher.getDetailFragment().getView().getVisibility());
        settle();
        // After settling, the activity is back on the list, and the note is gone from the live
        // rows.
        assertEquals(NotesActivity.ActivityState.ListState, activity.getState());
        assertEquals(0, count(NotesProvider.notesFileUri, "_id = " + gone + " AND deleted != 1"));
    }

    private ListView openRecycleBin() throws InterruptedException {
        start();
        // Counts are refreshed again after start() and before the panel opens. The bin row is then
        // picked by its localized title.
        updateCounts();
        ListView panel = panelList(openFolderPanel());
        int row = positionOf(panel, app.getString(R.string.folder_recycle_bin));
        panel.performItemClick(panel.getAdapter().getView(row, null, panel), row, row);
        return settle();
    }

    @Test
    public void theClearButtonEmptiesTheRecycleBin() throws Exception {
        long id = insertNote("old diary 4711");
        ContentValues bin = new ContentValues();
        bin.put("folder_type", 3);
        app.getContentResolver().update(NotesProvider.notesFileUri, bin, "_id = " + id, null);
        openRecycleBin();
        activity.findViewById(R.id.clear_folder_button).performClick();
        // The confirm dialog has to be accepted before the bin is cleared.
        ShadowDialog.getLatestDialog().findViewById(smartisan.widget.R.id.btn_ok).performClick();
        settle();
        assertEquals(0, count(NotesProvider.notesFileUri, "_id = " + id + " AND deleted != 1"));
    }

    /** What FolderCountUpdater does after each change (its observer belongs to the first Application of the JVM). */
    private void updateCounts() throws InterruptedException {
        // The callback counts the latch down. Waiting up to five seconds fails the test if the
        // update never completes.
        CountDownLatch done = new CountDownLatch(1);
        // The callback goes in a mutable ArrayList rather than the fixed-size singleton list.
        FolderCountUpdater.getInstance().postUpdate(app, new ArrayList<>(Collections.singletonList(done::countDown)));
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Only rows that are currently laid out are searched, so the row must be on screen after
     * settle(). A miss throws an AssertionError naming the text.
     */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void typingInTheSearchBarFiltersTheList() throws Exception {
        insertNote("apricot jam 4711");
        insertNote("pear cake 4711");
        ListView list = start();
        // Tapping the search field in the list header brings up the search bar used below.
        list.findViewById(R.id.edittext_search).performClick();
        settle();
        EditText editor = (EditText) ((mitara.widget.SearchBarCompat) activity.findViewById(R.id.search_bar)).getSearchEditor();
        // Setting the text is enough to filter; the settle below lets the new query load.
        editor.setText("apricot");
        list = settle();
        assertTrue(showsText(list, "apricot jam 4711"));
        assertFalse(showsText(list, "pear cake 4711"));
        Spanned summary = (Spanned) ((TextView) rowShowing(list, "apricot jam 4711").findViewById(R.id.textview_summary)).getText();
        // The summary carries exactly one ForegroundColorSpan over the matched word's range.
        assertEquals(1, summary.getSpans(0, "apricot".length(), ForegroundColorSpan.class).length);

        ((mitara.widget.SearchBarCompat) activity.findViewById(R.id.search_bar)).getCancelView().performClick();
        // Cancelling the search brings back the rows it had hidden.
        list = settle();
        assertTrue(showsText(list, "pear cake 4711"));
    }

    @Test
    public void theNewNoteButtonOpensAnEmptyNote() throws Exception {
        start();
        activity.findViewById(R.id.new_note_button).performClick();
        settle();
        assertEquals(NotesActivity.ActivityState.CreateOrEdit, activity.getState());
        // A new note starts with an empty detail string.
        assertEquals("", activity.fragmentSwitcher.getDetailFragment().getNoteData().getDetail());
    }

    @Test
    public void aTextFileOpenedWithTheAppBecomesANote() throws Exception {
        java.io.File file = new java.io.File(app.getFilesDir(), "recipe.txt");
        // The accented UTF-8 text has to arrive in the note unchanged.
        java.nio.file.Files.write(file.toPath(), "crème brûlée 4713".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Built from an ACTION_VIEW intent on the file URI instead of start(), so the list's own
        // startup is skipped.
        activity = Robolectric.buildActivity(NotesActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        settle();
        assertEquals(1, count(NotesProvider.notesFileUri, "detail = ?", "crème brûlée 4713"));
    }

    @Test
    public void aNoteDroppedFromTheSidebarStaysWhenALaterDragEndsElsewhere() throws Exception {
        ListView list = start();
        // Drags carrying this description, with the "bubbles" extra, are the kind the list takes
        // from the sidebar.
        ClipDescription bubbles = new ClipDescription("bubble", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
        PersistableBundle extras = new PersistableBundle();
        extras.putStringArray("bubbles", new String[] {"text"});
        bubbles.setExtras(extras);
        list.onDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, bubbles).build());
        list.onDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, bubbles).build());
        list = settle();
        long placeholder;
        // The newest note id is taken as the placeholder that entering the list created.
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri, null, null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            placeholder = c.getLong(c.getColumnIndex("_id"));
        }
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Each list child is a DragSortItemView wrapping a ListItemView, whose bound note id
            // identifies the placeholder row. If no row matches, row stays null and the drop below
            // fails.
            if (child instanceof DragSortItemView && ((ListItemView) ((ViewGroup) child).getChildAt(0))
                    .getBindNoteData().getNoteId() == placeholder) {
                row = child;
            }
        }
        // Drops at the placeholder row's middle with a plain-text clip; onDragEvent returning true
        // means the drop was accepted.
        assertTrue(list.onDragEvent(drag(DragEvent.ACTION_DROP, bubbles).setX(row.getLeft() + 10)
                .setY((row.getTop() + row.getBottom()) / 2f).setClipData(ClipData.newPlainText("bubble", "sidebar plum 4711")).build()));
        list.onDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, null).setResult(true).build());
        settle();
        // a later drag that never enters the list
        list.onDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, bubbles).build());
        list.onDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, null).setResult(false).build());
        settle();
        // Exactly one live note with the dropped text shows it survived without being duplicated.
        assertEquals(1, count(NotesProvider.notesFileUri, "detail = ? AND deleted = 0", "sidebar plum 4711"));
    }

    @Test
    public void aFolderOpenedFromTheSidebarShowsInTheList() throws Exception {
        int folder = insertFolder("Sidebar 4711");
        start();
        // The activity reacts to this change notification. The command, the folder id and the
        // URL-encoded name ("%20" is a space) travel as query parameters.
        app.getContentResolver().notifyChange(Uri.parse("content://com.mitara.notes.FolderContentProvider"
                + "?cmd=CMD_OPEN_FOLDER&folderId=" + folder + "&folderName=Sidebar%204711"), null);
        settle();
        assertEquals("Sidebar 4711", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
    }

    private static DragEventBuilder drag(int action, ClipDescription description) {
        return DragEventBuilder.newBuilder().setAction(action).setClipDescription(description);
    }

    @Test
    public void theSettingsButtonOpensTheSettingsHub() throws Exception {
        start();
        activity.findViewById(R.id.settings_button).performClick();
        // Only the started intent's action is checked; nothing is actually launched under
        // Robolectric.
        assertEquals("mitara.intent.action.more_view", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lowStorageWhileExternalStorageIsGoneKeepsTheListOpen() throws Exception {
        start();
        // External storage goes to "unknown" before the low-storage broadcast arrives, and the
        // activity must not finish.
        ShadowEnvironment.setExternalStorageState("unknown");
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        settle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rowButtonsStarPinAndDeleteToTheRecycleBin() throws Exception {
        long id = insertNote("plum tart 4711");
        ListView list = start();
        // Header count minus first visible position gives the child index of the first note row,
        // which is expected to be the new note.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue(showsText(row, "plum tart 4711"));
        row.findViewById(R.id.imageview_fav).performClick();
        row.findViewById(R.id.button_on_top).performClick();
        settle();
        assertEquals(1, count(NotesProvider.notesFileUri, "_id = " + id + " AND favorite = 1 AND top = 1"));
        // Fetched again because the star and pin changes reload the list, and its children may be
        // rebuilt.
        row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        row.findViewById(R.id.button_delete).performClick();
        settle();
        assertEquals(1, count(NotesProvider.notesFileUri, "_id = " + id + " AND folder_type = 3"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void pullingTheListDownSyncsAndTheServersNoteShows() throws Exception {
        String uid = "6001";
        String title = "from the tablet " + uid;
        // Saved so the finally block can restore the device id that signIn overwrites.
        String did = AppLogDeviceIdAgent.getInstance().getDid();
        SyncServer.start();
        // a new process on a new device: no account or database an earlier test's application kept
        dropSingletons(com.mitara.notes.data.NotesDatabaseHelper.class);
        dropSingletons(ACCOUNT_AND_SYNC);
        try {
            // addUser returns the ticket that signIn passes on.
            signIn(uid, SyncServer.addUser(uid, "13500006001", "password" + uid));
            ListView list = start();
            // the syncs that signing in and the first notes set off are over before the tablet writes
            for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
                list = settle();
                quiet = ImageTaskManager.getInstance().getTaskCount() > 0 ? 0 : quiet + 1;
            }
            SyncServer.putNote(uid, new JSONObject().put("detail", title).put("title", title)
                    .put("modify_time", "1700000000000").put("deleted", "0"));
            // The server's note must not show before the pull, so it is the pull below that brings
            // it in.
            assertFalse(showsText(settle(), title));

            View page = activity.fragmentSwitcher.getListFragment().getView();
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 1920);
            // A pull gesture: down at y 100, moves in 20 px steps to y 900 with event times y/10
            // ms later, then up at 900. The 400 ms idle that follows lets the refresh header
            // appear.
            long t = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 100, 0));
            for (int y = 120; y <= 900; y += 20) {
                page.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 540, y, 0));
            }
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 540, 900, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            // The refresh header is the list's first child.
            SyncRefreshHeaderView header = (SyncRefreshHeaderView) list.getChildAt(0);
            assertEquals(View.VISIBLE, header.getVisibility());

            // Robolectric runs no sync adapter: do the system's part for the sync the list requested.
            android.accounts.Account account = SmartisanAccountManager.getInstance(app).getSmartisanAccount(true).toAccount();
            ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(account, "com.draberen.notet.notesinfo");
            // The list records exactly one sync request for the account and authority.
            assertEquals(1, requested.syncRequests);
            // Runs the adapter directly with the recorded request's extras, as the system would.
            new SyncAdapter(app, true).onPerformSync(account, requested.syncExtras, "com.draberen.notet.notesinfo", null,
                    new android.content.SyncResult());
            // Settles up to 100 times until the title shows and the header is no longer visible.
            for (int i = 0; i < 100 && (!showsText(list, title) || header.getVisibility() == View.VISIBLE); i++) {
                list = settle();
            }
            assertTrue(showsText(list, title));
            assertEquals(View.INVISIBLE, header.getVisibility());
        } finally {
            // Drops the account singletons and restores the device id even when an assertion
            // failed.
            dropSingletons(ACCOUNT_AND_SYNC);
            AppLogDeviceIdAgent.getInstance().setDid(did);
        }
    }

    /** A signed-in user with notes sync on, as CloudSyncTest signs in, and the network granted. */
    private void signIn(String uid, String ticket) throws Exception {
        // Signs in the way CloudSyncTest does, then turns on cloud login, grants the app's
        // permissions and network use, and sets a device id derived from uid. A connected Wi-Fi
        // network is made active.
        com.draberen.common.sync.CloudSyncTest.signIn(app, uid, "13500006001", ticket);
        AppPreferences.setCloudLogin(app, true);
        shadowOf(app).grantPermissions(PermissionUtils.permissions);
        NotesHelper.saveNetworkGrant(true);
        AppLogDeviceIdAgent.getInstance().setDid("did-" + uid);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Robolectric starts no service on bind: do the system's part and hand out the service's binder.
        CommonSyncService service = Robolectric.buildService(CommonSyncService.class).create().get();
        // Binding to CommonSyncService now returns the binder of the service built above, so the
        // manager's bind call receives a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, CommonSyncService.class),
                service.onBind(new Intent(app, CommonSyncService.class)));
        CommonSyncServiceManager.getInstance().bindCommonSyncService(app);
    }

    /** The singletons that keep the signed-in account and its sync: dropped, later tests start signed out. */
    private static final Class<?>[] ACCOUNT_AND_SYNC = {SmartisanAccountManager.class, CommonSyncServiceManager.class,
            com.draberen.common.push.PushClient.class, ImageTaskManager.class, NotesSyncManager.class};

    /**
     * Each class must declare a static field named "instance"; getDeclaredField throws if it does
     * not. A database helper held there is closed before the field is set to null, so its
     * connection is released.
     */
    private static void dropSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
            }
            f.set(null, null);
        }
    }

    @Test
    public void inEditModeATapOnAFolderRowSelectsItForDeletion() throws Exception {
        int folder = insertFolder("Tapped 4711");
        start();
        PopupWindow popup = openFolderPanel();
        popup.getContentView().findViewById(smartisan.widget.R.id.left_btn).performClick();
        ListView panel = panelList(popup);
        int row = positionOf(panel, "Tapped 4711");
        // In edit mode the tap selects the row and leaves the popup showing, so the right button
        // then deletes that folder.
        panel.performItemClick(panel.getAdapter().getView(row, null, panel), row, row);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(smartisan.widget.R.id.right_btn).performClick();
        settle();
        assertEquals(0, count(NotesProvider.notesFoldersUri, "_id = " + folder + " AND deleted != 1"));
    }
}

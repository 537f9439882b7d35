/*
 * Exercises note storage through NotesDataManager and the provider it writes to. Notes are
 * inserted with the editor's content values, then moved, restored or deleted through the manager.
 * Each manager call reports rows changed through an UpdateCallback on the main thread. into() arms
 * a shared AtomicInteger with Integer.MIN_VALUE, and await() polls until the callback overwrites
 * it. Folder counts are not read straight away: folderCount() first runs FolderCountUpdater and
 * blocks on a latch until it reports back. Counts are compared with baselines taken inside the
 * test.
 */
package com.mitara.notes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notes storage as the screens use it: NotesDataManager and the provider behind it. */
@RunWith(RobolectricTestRunner.class)
public class NotesProviderTest {
    private Application app;
    private ContentResolver cr;
    private NotesDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        manager = new NotesDataManager(app);
    }

    /**
     * Returns the id parsed from the provider's row uri so later queries can select this note.
     */
    private long insertNote(String text) {
        FolderIdName all = new FolderIdName(NotesHelper.createAllNotesFolder(app));
        Uri uri = cr.insert(NotesProvider.notesFileUri,
                NoteSaver.toContentValues(NoteSaver.buildNote(text, all, null)));
        return ContentUris.parseId(uri);
    }

    /**
     * The projection fixes the column indexes the tests read: 0 is detail, 1 is folder_type, 2 is
     * deleted.
     */
    private Cursor note(long id) {
        return cr.query(NotesProvider.notesFileUri, new String[] {"detail", "folder_type", "deleted"},
                "_id = ?", new String[] {String.valueOf(id)}, null);
    }

    /**
     * The one listener counts the latch down, and the test fails if the update has not reported
     * within 10 s. Only then is the folder's count column read, so it reflects the moves just
     * made.
     */
    private int folderCount(int folderId) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ArrayList<FolderCountUpdater.FolderCountListener> listeners = new ArrayList<>();
        listeners.add(done::countDown);
        FolderCountUpdater.getInstance().postUpdate(app, listeners);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        try (Cursor c = cr.query(NotesProvider.notesFoldersUri, new String[] {"count"},
                "_id = " + folderId, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    // waits for an async update of NotesDataManager to report back on the main thread
    private int await(AtomicInteger result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /**
     * Resetting the sentinel here, not in await(), lets one AtomicInteger be reused across steps.
     * Without the reset the previous step's 1 would be read before the new callback ran.
     */
    private NotesAsyncHelper.UpdateCallback into(final AtomicInteger result) {
        result.set(Integer.MIN_VALUE);
        return new NotesAsyncHelper.UpdateCallback() {
            @Override
            public void onUpdated(int rows) {
                result.set(rows);
            }
        };
    }

    @Test
    public void noteGoesToRecycleBinAndBackAndIsThenDeleted() throws Exception {
        long id = insertNote("Shopping list\nmilk");
        try (Cursor c = note(id)) {
            assertTrue(c.moveToFirst());
            assertEquals("Shopping list\nmilk", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        // Taken after the insert, so the new note already counts in folder 1; later checks are
        // relative. For example, with all=5 and bin=2, moving to the bin gives 4 and 3, restoring
        // gives 5 and 2, and the hard delete leaves 4.
        int all = folderCount(1);
        int bin = folderCount(3);

        AtomicInteger result = new AtomicInteger();
        // Exactly one row must change, and the note's folder_type must become 3.
        manager.moveToRecycleBin(id, into(result));
        assertEquals(1, await(result));
        try (Cursor c = note(id)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(1));
        }
        assertEquals(all - 1, folderCount(1));
        assertEquals(bin + 1, folderCount(3));

        manager.restoreNote(id, into(result));
        assertEquals(1, await(result));
        assertEquals(all, folderCount(1));
        assertEquals(bin, folderCount(3));

        // Deleting through the row uri removes the row itself, unlike markDeleted or emptying the
        // bin, so the query afterwards finds nothing.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(NotesProvider.notesFileUri, id), null, null));
        try (Cursor c = note(id)) {
            assertFalse(c.moveToFirst());
        }
        assertEquals(all - 1, folderCount(1));
    }

    @Test
    public void aNoteWhoseFolderWasDeletedIsRestoredIntoAllNotes() throws Exception {
        ContentValues trips = new ContentValues();
        trips.put("title", "Trips 4711");
        // Inserting into the folders uri with just a title creates the folder whose id the note is
        // moved into.
        int folder = (int) ContentUris.parseId(cr.insert(NotesProvider.notesFoldersUri, trips));
        long id = insertNote("passport copy");
        AtomicInteger result = new AtomicInteger();
        manager.moveNoteToFolder(id, folder, into(result));
        // The intermediate results are not checked; waiting only keeps the steps in order.
        await(result);
        manager.moveToRecycleBin(id, into(result));
        await(result);
        manager.markDeleted(folder, into(result));
        await(result);

        // The note's folder is marked deleted by then, so the restore must put it in folder 1
        // rather than back into that folder.
        manager.restoreNote(id, into(result));
        assertEquals(1, await(result));
        try (Cursor c = cr.query(NotesProvider.notesFileUri, new String[] {"notefolderid"}, "_id = " + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void emptyingTheRecycleBinMarksOnlyRecycledNotesDeleted() throws Exception {
        long kept = insertNote("keep me");
        long trashed = insertNote("throw me away");
        AtomicInteger result = new AtomicInteger();
        manager.moveToRecycleBin(trashed, into(result));
        await(result);

        manager.deleteRecycledNotes(into(result));
        // At least one, not exactly one, so rows from any other recycled note do not break the
        // check.
        assertTrue(await(result) >= 1);
        // The emptied note's row still exists with deleted set to 1, and the untouched note keeps
        // 0.
        try (Cursor c = note(trashed)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(2));
        }
        try (Cursor c = note(kept)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(2));
        }
        // After emptying, folder 3 counts none of the rows flagged deleted.
        assertEquals(0, folderCount(3));
    }

    @Test
    public void searchAppContentTellsWhetherANoteMatches() {
        insertNote("kumquat marmalade 4711");
        // The provider answers through call() with a Bundle whose has_data flag says whether any
        // note contains the text.
        assertTrue(cr.call(NotesProvider.notesFileUri, "searchAppContent", "kumquat", null).getBoolean("has_data"));
        assertFalse(cr.call(NotesProvider.notesFileUri, "searchAppContent", "zzqx4711", null).getBoolean("has_data"));
    }
}

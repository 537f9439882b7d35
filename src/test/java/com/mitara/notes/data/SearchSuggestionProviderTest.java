/*
 * Queries the global search suggestion provider after filling the notes provider with a mix of
 * notes. A note leaves the results either by moving it to folder_type 3 or by setting its deleted
 * flag, both by plain updates on its row uri. The search term goes in as the first selection
 * argument. The tests check which rows come back and what each suggestion column carries.
 */
package com.mitara.notes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Global search suggestions: rows that open ShowGlobalSearchResultActivity on the matching note. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionProviderTest {
    /**
     * The suggestion query path under the provider's authority, built by hand because the test has
     * no constant for it.
     */
    private static final Uri SUGGEST =
            Uri.parse("content://com.draberen.notet.SearchSuggestionProvider/search_suggest_query");

    /**
     * Same filing as the editor uses, so suggestions are drawn from ordinary notes in the
     * all-notes folder.
     */
    private long insert(ContentResolver cr, Application app, String text) {
        FolderIdName all = new FolderIdName(NotesHelper.createAllNotesFolder(app));
        return ContentUris.parseId(cr.insert(NotesProvider.notesFileUri,
                NoteSaver.toContentValues(NoteSaver.buildNote(text, all, null))));
    }

    @Test
    public void matchingNotesOutsideTheRecycleBinAreSuggested() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        long match = insert(cr, app, "Buy Quince and bread");
        insert(cr, app, "Call the plumber");
        long trashed = insert(cr, app, "old quince receipt");
        // Setting folder_type directly puts the note in the recycle bin without going through
        // NotesDataManager.
        ContentValues bin = new ContentValues();
        bin.put("folder_type", 3);
        cr.update(ContentUris.withAppendedId(NotesProvider.notesFileUri, trashed), bin, null, null);

        // Only the first note should come back: "Buy Quince" matches the lowercase term despite
        // the capital, "Call the plumber" has no match, and the receipt is in the bin.
        try (Cursor c = cr.query(SUGGEST, null, null, new String[] {"quince"}, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("Notes", c.getString(c.getColumnIndex("suggest_intent_data")));
            // The suggestion's intent action column carries the note id, read here as a long.
            assertEquals(match, c.getLong(c.getColumnIndex("suggest_intent_action")));
            assertEquals("quince", c.getString(c.getColumnIndex("suggest_intent_extra_data")));
            assertEquals("Buy Quince and bread", c.getString(c.getColumnIndex("suggest_text_1")));
        }
    }

    @Test
    public void deletedNotesAreNotSuggested() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        long gone = insert(cr, app, "medlar chutney");
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // Only the deleted flag changes; folder_type stays as inserted, so the flag alone must
        // exclude the note.
        cr.update(ContentUris.withAppendedId(NotesProvider.notesFileUri, gone), deleted, null, null);

        try (Cursor c = cr.query(SUGGEST, null, null, new String[] {"medlar"}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}

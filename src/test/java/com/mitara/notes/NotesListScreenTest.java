/*
 * Drives the notes screen end to end against the real notes provider. Each test first inserts a
 * note through the same content values the editor builds. It then starts NotesActivity and waits
 * on the main looper until the list or detail state is reached. The list test finds the row by
 * walking its view tree for the note text, taps it and expects the detail screen to show that
 * text. The intent test skips the list by passing the new note's id as an extra.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.base.R;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

/**
 * Query results arrive on the main looper some time after setup() returns, so the tests poll and
 * idle the looper rather than asserting right after building the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotesListScreenTest.RealAsyncQueryHandler.class)
public class NotesListScreenTest {
    /** Robolectric's own AsyncQueryHandler runs queries inline and skips createHandler; the app relies on Android's. */
    @Implements(AsyncQueryHandler.class)
    public static class RealAsyncQueryHandler {
    }

    /**
     * Reassigned before every test, so helpers never see an application from an earlier test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Asks NotesHelper for the all-notes folder on every call and files the note there. A failed
     * insert stops the test here rather than later, when the list shows nothing.
     */
    private Uri insertNote(String text) {
        FolderIdName all = new FolderIdName(NotesHelper.createAllNotesFolder(app));
        Uri uri = app.getContentResolver().insert(NotesProvider.notesFileUri,
                NoteSaver.toContentValues(NoteSaver.buildNote(text, all, null)));
        assertNotNull(uri);
        return uri;
    }

    @Test
    public void listShowsTheProvidersNotesAndATapOpensTheNote() throws Exception {
        insertNote("buy bread");

        // setup() moves the activity through create, start and resume, which starts the list
        // query, but the rows come later.
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ListView list = waitForRows(activity);
        assertEquals(NotesActivity.ActivityState.ListState, activity.getState());
        View row = null;
        for (int i = 0; row == null && i < list.getChildCount(); i++) { // the list may start scrolled past its header
            row = showsText(list.getChildAt(i), "buy bread") ? list.getChildAt(i) : null;
        }
        assertNotNull(row);

        // Child indexes and adapter positions differ once the list has header views or is
        // scrolled, so the position is derived from the row itself.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The click only posts the switch to the detail screen, so the state stays ListState until
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotesActivity.ActivityState.DetailState, activity.getState());
        assertTrue(activity.fragmentSwitcher.getDetailFragment().getNoteData().getDetail().contains("buy bread"));
    }

    @Test
    public void anIntentWithANoteIdOpensThatNoteStraightAway() {
        // The first note gives the id lookup something to pass over; an id ignored in favour of
        // the first or latest note would show the wrong text.
        insertNote("first");
        long id = ContentUris.parseId(insertNote("second"));
        Intent intent = new Intent(app, NotesActivity.class).putExtra("notes_id", id);
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotesActivity.ActivityState.DetailState, activity.getState());
        assertTrue(activity.fragmentSwitcher.getDetailFragment().getNoteData().getDetail().contains("second"));
    }

    /**
     * Depth-first search that stops at the first TextView containing the text. A view that is
     * neither a TextView nor a ViewGroup fails both checks and returns false.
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

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), until the list has more children than
     * headers. The sleep gives the query thread time to finish and idle() delivers its result.
     * layout() at 1080 by 1920 makes the list build rows for the loaded data. On timeout the list
     * is still returned, so the caller's assertNotNull reports the failure.
     */
    private static ListView waitForRows(NotesActivity activity) throws InterruptedException {
        ListView list = activity.fragmentSwitcher.getListFragment().getView().findViewById(R.id.listview_notes);
        for (int i = 0; i < 100 && list.getChildCount() <= list.getHeaderViewsCount(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.layout(0, 0, 1080, 1920);
        }
        return list;
    }
}

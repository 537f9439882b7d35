/*
 * Clicks MyURLSpan links and checks what each click starts: an activity, read from the Robolectric
 * activity shadow, or a menu dialog, read from ShadowDialog. The first test clicks spans built by
 * hand in a bare activity. The second saves a note through the provider and opens it in
 * ShowGlobalSearchResultActivity. It then reads back the link spans the editor laid on the note's
 * text and picks each row of the phone and mail menus. The helpers pump the main looper, because
 * the spans and menus only appear once posted work has run.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.v2.folder.FolderIdName;

/** Links in a note: a web link opens the browser, a too short number is plain text, phone and mail links offer their menus. */
@RunWith(RobolectricTestRunner.class)
public class LinkSpanTest {

    @Test
    public void linksOpenTheirTargetOrMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        activity.setContentView(text);

        // getNextStartedActivity removes the intent it returns, so each check after a click sees
        // only what that click started.
        new MyURLSpan("http://example.org/list", activity).onClick(text);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.org/list", browse.getDataString());

        // A five-digit tel link starts nothing and opens no menu. getLatestDialog is still null
        // here because no dialog has been shown earlier in this test.
        new MyURLSpan("tel:12345", activity).onClick(text);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // A mail link opens a menu dialog instead of starting an activity at once.
        new MyURLSpan("mailto:ann@example.org", activity).onClick(text);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneAndMailLinksOfANoteOfferCallMessageMailAndContact() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The network grant and both permissions are set before the note is opened, so the screen
        // runs as it would for a user who had already granted them.
        com.mitara.notes.utils.NotesHelper.saveNetworkGrant(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CONTACTS);
        android.content.ContentValues values = NoteSaver.toContentValues(NoteSaver.buildNote("ring 13800138000 or ann@example.org",
                new FolderIdName(com.mitara.notes.utils.NotesHelper.createAllNotesFolder(app)), null));
        // The new row's id comes from the returned uri. It is passed as the intent's action
        // string, with the data uri "Notes", to open that note in the search result screen.
        long id = android.content.ContentUris.parseId(app.getContentResolver().insert(NotesProvider.notesFileUri, values));
        ShowGlobalSearchResultActivity activity = Robolectric.buildActivity(ShowGlobalSearchResultActivity.class,
                new Intent(String.valueOf(id), Uri.parse("Notes"))).setup().get();
        for (int i = 0; i < 10; i++) { // the links are laid on the text a moment after it shows
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        RichEditTextView editor = find(activity.getWindow().getDecorView(), RichEditTextView.class);
        // links[0] is taken as the phone span and links[1] as the mail span, matching the order in
        // which they appear in the note's text.
        MyURLSpan[] links = editor.getText().getSpans(0, editor.length(), MyURLSpan.class);
        assertEquals("tel:13800138000", links[0].getURL());

        links[0].onClick(editor); // the contact lookup runs in the background, then the menu shows
        waitForMenu(activity);
        // Picking a row starts an intent and closes the menu, so the link is clicked again before
        // every row. The phone menu has three rows: call, message, then add contact.
        assertEquals(Intent.ACTION_CALL, pick(activity, 0, 3).getAction());
        links[0].onClick(editor);
        waitForMenu(activity);
        assertEquals("smsto:13800138000", pick(activity, 1, 3).getDataString());
        links[0].onClick(editor);
        waitForMenu(activity);
        Intent contact = pick(activity, 2, 3);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("13800138000", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // No waitForMenu is used here, so the mail menu is expected to be showing right after the
        // click. It has two rows: write a mail, then add the address to a contact.
        links[1].onClick(editor);
        assertEquals("mailto:ann@example.org", pick(activity, 0, 2).getDataString());
        links[1].onClick(editor);
        assertEquals("ann@example.org", pick(activity, 1, 2).getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    private static void waitForMenu(Activity activity) throws InterruptedException {
        // Polls up to 50 times at 20 ms each, about a second, until a dialog is showing. On
        // timeout it returns without failing, and the following pick then fails on the missing
        // menu.
        for (int i = 0; i < 50 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Clicks row {@code row} of the open link menu (which has {@code rows} rows) and returns what it started. */
    private static Intent pick(Activity activity, int row, int rows) {
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The row count confirms this is the expected menu (three rows for a phone link, two for
        // mail) before any row is clicked.
        assertEquals(rows, menu.getAdapter().getCount());
        // The row view is built fresh from the adapter and clicked directly, so this depends on
        // the row view carrying its own click handling rather than on the ListView's item click.
        menu.getAdapter().getView(row, null, menu).performClick();
        // Idling lets the click's posted work run, so the intent it starts is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search returning the first view of the given class, or null when the subtree
     * holds none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

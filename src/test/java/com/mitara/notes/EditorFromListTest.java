/*
 * Robolectric tests drive NotesActivity the way a user reaches the editor from the note list. Each
 * test taps the new-note button, types into the RichEditTextView, uses the toolbar, quick bar,
 * dialogs or faked picker and camera results, and then presses back. It then reads the row the
 * notes provider stored, or reopens that row from the list. newNote sets the shared activity field
 * that the rest of each test uses. settle must run after every step that starts work, so that
 * background saving and image loading can post their results to the main looper. start must run
 * before any activity is built.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.selectphoto.SelectImageActivity;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.utils.NotesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NotesStorage;

/** The editor as the user reaches it from the list: new-note button, write, leave, reopen; a gallery image. */
@RunWith(RobolectricTestRunner.class)
public class EditorFromListTest {
    /**
     * Set once per test in start, before any activity exists.
     */
    private Application app;
    /**
     * Assigned only by newNote, so it is null in any test until newNote has been called.
     */
    private NotesActivity activity;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The grant is stored first, because the initialisations below stand for what the
        // application's start does once the grant exists.
        NotesHelper.saveNetworkGrant(true);
        // what the Application's start does once the network grant is given (AppInitializer.collectDeviceId)
        WeiboManager.init(app);
        // The image tests later look for saved attachment files under NotesStorage.ATTACH_FOLDER,
        // so this must run before those tests start the activity.
        NotesStorage.init(app);
    }

    /**
     * Takes the activity through create, start and resume with setup, then settles so the list can
     * load before the new-note button is tapped. After a second settle it takes the first shown
     * RichEditTextView inside the mixed view and clicks it, as a user would before typing. The
     * text the caller appends goes into that editor.
     */
    private RichEditTextView newNote() throws Exception {
        activity = Robolectric.buildActivity(NotesActivity.class, new Intent(app, NotesActivity.class)).setup().get();
        settle();
        activity.findViewById(R.id.new_note_button).performClick();
        settle();
        // find returns null when no editor is shown, and the click below would then throw a
        // NullPointerException.
        RichEditTextView editor = find(activity.findViewById(R.id.notes_mixed_view), RichEditTextView.class);
        editor.performClick();
        return editor;
    }

    @Test
    public void aNewNoteGetsTheFormatFromSettingsIsSavedOnLeavingAndComesBack() throws Exception {
        // The format is stored before the note is created, and the query below expects it copied
        // into formatting_mode.
        NotesHelper.saveTextFormat(2);
        newNote().getText().append("# Zebra crossing 4711\n* look left");
        // Pressing back is the only save step in this test; nothing below is stored until it and
        // the settle after it have run.
        activity.onBackPressed();
        settle();

        long id;
        // The query matches on the exact detail text, newline included, so any change to how the
        // text is stored makes moveToFirst fail.
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"_id", "formatting_mode"}, "detail = ?", new String[]{"# Zebra crossing 4711\n* look left"}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
            assertEquals(2, c.getInt(1));
        }
        ListView list = activity.findViewById(R.id.listview_notes);
        // Scans the adapter for the position whose item id equals the stored _id. If no row
        // matches, nothing is clicked and the final assertion fails because the editor is not
        // shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                // getView with a null convertView builds a fresh row view only so performItemClick
                // has a view to pass on.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
            }
        }
        settle();
        assertEquals("# Zebra crossing 4711\n* look left",
                find(activity.findViewById(R.id.notes_mixed_view), RichEditTextView.class).getText().toString());
    }

    @Test
    public void aPictureFromTheGalleryIsSavedWithTheNote() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The 40 by 30 size written here is what the stored image tag must report as w=40 h=30.
        File picture = new File(app.getFilesDir(), "gnu.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        newNote().getText().append("gnu at the zoo");
        activity.findViewById(R.id.insert_image_button).performClick();
        settle();
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.getAdapter().getView(1, null, menu).performClick(); // "Choose from gallery"
        // The picker is started for a result, so the test takes the request from the shadow
        // activity and answers it itself instead of running the picker.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), pick.intent.getComponent().getClassName());

        Intent result = new Intent();
        // The chosen image travels in ClipData with an empty label, not in the intent's data
        // field.
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(picture)));
        // receiveResult delivers the reply to the activity as the answer to the request captured
        // above.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        settle();
        activity.onBackPressed();
        settle();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"detail", "thumb_pic"}, "detail like 'gnu at the zoo%'", null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).contains("<image w=40 h=30"));
            // thumb_pic holds a file name relative to ATTACH_FOLDER, and the file must exist after
            // the save.
            assertTrue(new File(NotesStorage.ATTACH_FOLDER, c.getString(1)).isFile());
        }
    }

    @Test
    public void aCameraShotIsSavedWithTheNote() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        newNote().getText().append("camel at the zoo");
        activity.findViewById(R.id.insert_image_button).performClick();
        settle();
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.getAdapter().getView(0, null, menu).performClick(); // "Take a picture"
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // the camera app writes its picture where EXTRA_OUTPUT points
        Uri output = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The file is opened for writing through the local provider instance behind that URI, in
        // mode "w".
        try (FileOutputStream out = new FileOutputStream(app.getContentResolver().acquireContentProviderClient(output)
                .getLocalContentProvider().openFile(output, "w").getFileDescriptor())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is returned, so the activity has to find the picture at the EXTRA_OUTPUT
        // location it chose.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();
        activity.onBackPressed();
        settle();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"detail", "thumb_pic"}, "detail like 'camel at the zoo%'", null, null)) {
            assertTrue(c.moveToFirst());
            // The 30 by 20 bitmap written above is what must appear as w=30 h=20 in the stored
            // tag.
            assertTrue(c.getString(0).contains("<image w=30 h=20"));
            assertTrue(new File(NotesStorage.ATTACH_FOLDER, c.getString(1)).isFile());
        }
    }

    @Test
    public void deletingFromTheEditorMovesTheNoteToTheRecycleBin() throws Exception {
        newNote().getText().append("ibex 4711");
        // Editing is ended before the delete button is tapped.
        activity.findViewById(R.id.edit_done_button).performClick();
        settle();
        activity.findViewById(R.id.delete_note_button).performClick();
        // The delete asks for confirmation, and its OK button is clicked on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(smartisan.widget.R.id.btn_ok).performClick();
        settle();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"folder_type"}, "detail = 'ibex 4711'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0)); // the recycle bin
        }
        assertEquals(NotesActivity.ActivityState.ListState, activity.getState()); // back to the list
    }

    @Test
    public void theFormatMenuTurnsAPlainNoteIntoRichText() throws Exception {
        // The helper waits for the start-up default to be written first, because format 0 written
        // earlier would be overwritten.
        EditorJobsTest.chooseTextFormat(0);
        newNote().getText().append("okra 4711");
        activity.findViewById(R.id.format_mode).performClick();
        // The format choices sit in a popup window rather than a dialog, so the list is taken from
        // the popup's content view.
        ListView formats = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        formats.performItemClick(formats.getAdapter().getView(1, null, formats), 1, 1); // rich text
        settle();
        activity.onBackPressed();
        settle();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"formatting_mode"}, "detail = 'okra 4711'", null, null)) {
            assertTrue(c.moveToFirst());
            // The stored mode 1 corresponds to the rich text entry chosen at index 1 above.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void theQuickBarMakesAWordBoldAndALineAListInARichNote() throws Exception {
        NotesHelper.saveTextFormat(1);
        RichEditTextView editor = newNote();
        editor.getText().append("yak 4711\nhay bale");
        // The quick bar appears only after the layout shrinks as if the keyboard had opened.
        View bar = keyboardUp();
        assertEquals(View.VISIBLE, bar.getVisibility());
        editor.setSelection(0, 3); // "yak"
        bar.findViewById(R.id.mdBold).performClick();
        editor.setSelection(editor.length()); // on "hay bale"
        bar.findViewById(R.id.mdList).performClick();
        settle();
        activity.onBackPressed();
        settle();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"rtf_style"}, "detail = ?", new String[]{"yak 4711\nhay bale"}, null)) {
            assertTrue(c.moveToFirst());
            JSONObject style = new JSONObject(c.getString(0));
            assertEquals("[\"0,3\"]", style.getJSONObject("0").getJSONArray("bold").toString());
            assertEquals(5, style.getJSONObject("1").getInt("type")); // a list item
        }
    }

    @Test
    public void theQuickBarInsertsMarkdownMarks() throws Exception {
        NotesHelper.saveTextFormat(2);
        RichEditTextView editor = newNote();
        editor.getText().append("zebu 4711");
        View bar = keyboardUp();
        editor.setSelection(0, 4); // "zebu"
        bar.findViewById(R.id.mdBold).performClick();
        // Bold wraps the selected "zebu" first and the title mark is added after it, which gives
        // the expected "# **zebu** 4711".
        bar.findViewById(R.id.mdTitle).performClick();
        activity.onBackPressed();
        settle();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"_id"}, "detail = '# **zebu** 4711'", null, null)) {
            assertTrue(c.moveToFirst());
        }
    }

    @Test
    public void boldOnASelectionFromALineEndMarksOnlyTheNextLine() throws Exception {
        NotesHelper.saveTextFormat(2);
        RichEditTextView editor = newNote();
        editor.getText().append("yak\nzebu 4711");
        View bar = keyboardUp();
        // The selection starts on the newline after "yak", and the newline stays outside the
        // marks. Characters 3 to 8 of "yak\nzebu 4711" are "\nzebu", and the result keeps "yak"
        // and the newline as they were.
        editor.setSelection(3, 8); // "\nzebu"
        bar.findViewById(R.id.mdBold).performClick();
        assertEquals("yak\n**zebu** 4711", editor.getText().toString());
    }

    /** The soft keyboard takes the lower half of the screen: the editor's layout shrinks and the quick bar shows. */
    private View keyboardUp() {
        // The parent of the mixed view is the layout that holds the quick bar.
        View layout = (View) activity.findViewById(R.id.notes_mixed_view).getParent();
        // Calls layout directly with a bottom edge raised by half the display height, without a
        // measure pass, so the view sees a size change.
        layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(),
                layout.getBottom() - app.getResources().getDisplayMetrics().heightPixels / 2);
        return layout.findViewById(R.id.quick_input_keyboard);
    }

    /**
     * Ten rounds, each sleeping 30 ms of real time so worker threads can finish, then advancing
     * the paused main looper 150 ms to run what they posted. That adds up to about 300 ms of real
     * time and 1.5 s of looper time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    /**
     * Depth first, it returns the first view of the given type that is shown. isShown is false
     * when the view or any ancestor is not visible, so hidden instances are skipped, and null
     * comes back when none qualifies.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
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

/*
 * Robolectric tests for the note editor, reached through its entry activities. They cover shared
 * text and pictures, a new empty note, call details, a search hit, the lock-screen variant,
 * describing, deleting and dragging an image, and the text boom hand-off. Notes are seeded and
 * read back directly through NotesProvider's notes URI. readDetail returns the stored detail text,
 * whose image tags carry the width, height, description and file name. Images load on worker
 * threads, so settle alternates short sleeps with main-looper idling. Picture tests first run the
 * share manager and NotesStorage init calls themselves. find and findEditor search the decor view
 * depth first to reach views that have no fixed id.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The editor's jobs from their entry activities: notes from outside, a search hit, editing and saving, images, text boom. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Runs before each test, so every entry activity starts with network use already granted.
     */
    @Before
    public void grant() {
        NotesHelper.saveNetworkGrant(true);
    }

    @Test
    public void sharedTextBecomesANoteShownInTheEditor() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "milk and bread");
        CreateNotesActivity activity = Robolectric.buildActivity(CreateNotesActivity.class, send).setup().get();
        // Lets work posted during start-up finish before the database is read.
        ShadowLooper.idleMainLooper();

        // The like pattern finds the text anywhere in detail; the equality then shows that detail
        // holds nothing else around it.
        assertEquals("milk and bread", readDetail("detail like '%milk and bread%'"));
        RichEditTextView editor = findEditor(activity.getWindow().getDecorView());
        assertNotNull(editor);
        assertEquals("milk and bread", editor.getText().toString());
    }

    @Test
    public void sharedPictureBecomesAnImageOfTheNewNote() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.mitara.notes.share.v2.weibo.WeiboManager.init(app); // as the Application's start does once granted
        // Sets up the storage folders, including ATTACH_FOLDER, where saved images are looked up
        // later.
        unnamed.NotesStorage.init(app);
        java.io.File picture = new java.io.File(app.getFilesDir(), "okapi.png");
        // The 20×10 bitmap gives known sizes that the stored image tag must repeat as w=20 h=10.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, "okapi 4711").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        CreateNotesActivity activity = Robolectric.buildActivity(CreateNotesActivity.class, send).setup().get();
        for (int i = 0; i < 10; i++) { // the picture loads on a worker, then the editor takes it
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Back ends the editor. The save it triggers is what writes the image tag into detail, and
        // the idle lets that save run.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The like pattern is anchored at the start: the shared text comes first and the image tag
        // follows it.
        assertTrue(readDetail("detail like 'okapi 4711%'").contains("<image w=20 h=10"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aSharedPhotoStoredTransposedIsSavedUpright() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.mitara.notes.share.v2.weibo.WeiboManager.init(app);
        unnamed.NotesStorage.init(app);
        java.io.File photo = new java.io.File(app.getFilesDir(), "heron.jpg");
        android.graphics.Bitmap stored = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        stored.eraseColor(android.graphics.Color.WHITE);
        // i%10 gives columns 0–9 and i/10 gives rows 0–9, so the 100 pixels make a 10×10 red
        // square; for example, i=37 paints (7,3).
        for (int i = 0; i < 100; i++) {
            stored.setPixel(i % 10, i / 10, android.graphics.Color.RED); // a red corner at the top left
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            stored.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        // EXIF transpose flips the image across its main diagonal. The stored 40×20 image
        // therefore shows upright as 20×40, and its top-left corner stays in place.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_TRANSPOSE));
        exif.saveAttributes();
        CreateNotesActivity activity = Robolectric.buildActivity(CreateNotesActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_TEXT, "heron 4711").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).setup().get();
        settle();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The expected tag has the upright size w=20 h=40, and the group captures the saved jpg
        // file name.
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("<image w=20 h=40 .*name=(\\S+\\.jpg)>").matcher(readDetail("detail like 'heron 4711%'"));
        assertTrue(name.find());
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(new java.io.File(unnamed.NotesStorage.ATTACH_FOLDER, name.group(1)).getPath());
        // JPEG is lossy, so the test checks a point inside the red square, (2,2), only for green
        // below 128. Red there has green near 0; white would be near 255.
        assertTrue(android.graphics.Color.green(saved.getPixel(2, 2)) < 128); // transposed, the corner stays at the top left
    }

    @Test
    public void editedNoteIsSavedWhenEditingEnds() {
        // Inserts the row directly through the provider into the all-notes folder, without opening
        // any editor.
        ContentValues values = NoteSaver.toContentValues(NoteSaver.buildNote("first line",
                new FolderIdName(NotesHelper.createAllNotesFolder(RuntimeEnvironment.getApplication())), null));
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(NotesProvider.notesFileUri, values);
        long id = ContentUris.parseId(row);

        // The row id goes in as the intent action and Notes as the data, the form this activity
        // reads to find the row.
        Intent open = new Intent(String.valueOf(id), Uri.parse("Notes"));
        ShowGlobalSearchResultActivity activity = Robolectric.buildActivity(ShowGlobalSearchResultActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        RichEditTextView editor = findEditor(activity.getWindow().getDecorView());
        assertEquals("first line", editor.getText().toString());

        // The editor is clicked before text is appended, and the done button then ends editing so
        // the note is saved.
        editor.performClick();
        editor.getText().append(", second thought");
        activity.findViewById(com.mitara.notes.base.R.id.edit_done_button).performClick();
        ShadowLooper.idleMainLooper();

        // startsWith accepts whatever the save stores after the text.
        assertTrue(readDetail("_id=" + id).startsWith("first line, second thought"));
    }

    @Test
    public void lockScreenNoteShowsOverTheKeyguard() {
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        // The keyguard must read as locked while the activity starts;
        // lockScreenModeIsDroppedWhenTheKeyguardIsAlreadyGone covers the unlocked case.
        shadowOf(keyguard).setKeyguardLocked(true);
        SecureNotesActivity activity = Robolectric.buildActivity(SecureNotesActivity.class, fromKeyguard()).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(showsWhenLocked(activity));
        assertNotNull(findEditor(activity.getWindow().getDecorView()));
    }

    @Test
    public void addingAPictureOnTheLockScreenLeavesItForAnEmptyScreen() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the insert-image tap is not stopped by a permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        SecureNotesActivity activity = Robolectric.buildActivity(SecureNotesActivity.class, fromKeyguard()).setup().get();
        ShadowLooper.idleMainLooper();
        findEditor(activity.getWindow().getDecorView()).performClick();
        activity.findViewById(com.mitara.notes.base.R.id.insert_image_button).performClick();

        // After the tap the show-when-locked flag is cleared and an empty screen is started in its
        // place.
        assertFalse(showsWhenLocked(activity));
        Intent empty = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecureEmptyActivity.class.getName(), empty.getComponent().getClassName());
        SecureEmptyActivity screen = Robolectric.buildActivity(SecureEmptyActivity.class, empty).setup().get();
        // Idling 500 ms of looper time lets the empty screen's scheduled finish run.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockScreenModeIsDroppedWhenTheKeyguardIsAlreadyGone() {
        // No setKeyguardLocked call is made here, so the shadow keyguard reads as unlocked.
        SecureNotesActivity activity = Robolectric.buildActivity(SecureNotesActivity.class, fromKeyguard()).setup().get();
        assertFalse(showsWhenLocked(activity));
    }

    @Test
    public void picturesNewNotesAndCallsFromOutsideBecomeNotes() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.mitara.notes.share.v2.weibo.WeiboManager.init(app);
        unnamed.NotesStorage.init(app);
        java.util.ArrayList<Uri> pictures = new java.util.ArrayList<>();
        // The two pictures are 20 and 21 pixels wide, so their tags can be told apart and their
        // order checked.
        for (int w = 20; w <= 21; w++) {
            java.io.File picture = new java.io.File(app.getFilesDir(), "kiwi" + w + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                android.graphics.Bitmap.createBitmap(w, 10, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(Uri.fromFile(picture));
        }
        Robolectric.buildActivity(CreateNotesActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, "kiwis 4711").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures)).setup();
        settle();
        String detail = readDetail("detail like 'kiwis 4711%'");
        // The text must be followed directly by both tags, in the order of the stream list.
        assertTrue(detail, detail.matches("kiwis 4711<image w=20 h=10 [^>]*><image w=21 h=10 [^>]*>"));

        int before = countNotes();
        // ACTION_VIEW with NewNotes data creates one empty note row when the activity opens, as
        // the count shows.
        CreateNotesActivity empty = Robolectric.buildActivity(CreateNotesActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("NewNotes"))).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, countNotes());
        assertEquals("", findEditor(empty.getWindow().getDecorView()).getText().toString());

        // The call extras are stored as columns. call_info becomes call_search_name, and the
        // address array is joined with %, so {"13800138000","555"} becomes "13800138000%555".
        Robolectric.buildActivity(CreateNotesActivity.class, new Intent().putExtra("showEditMode", true)
                .putExtra("call_info", "Ann 4711").putExtra("connectionsAdress", new String[]{"13800138000", "555"})).setup();
        ShadowLooper.idleMainLooper();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NotesProvider.notesFileUri,
                new String[]{"call_search_number", "call_timestamp"}, "call_search_name = 'Ann 4711'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("13800138000%555", c.getString(0));
            assertTrue(c.getLong(1) > 0);
        }
    }

    @Test
    public void searchHitShowsTheQueryHighlighted() throws Exception {
        long id = insertNote("walrus 4711 on ice");
        // The query is in upper case and the note in lower case, so the highlight must match
        // regardless of case.
        Intent open = new Intent(String.valueOf(id), Uri.parse("Notes")).putExtra("user_query", "WALRUS");
        ShowGlobalSearchResultActivity activity = Robolectric.buildActivity(ShowGlobalSearchResultActivity.class, open).setup().get();
        settle();

        android.text.Spanned text = findEditor(activity.getWindow().getDecorView()).getText();
        android.text.style.ForegroundColorSpan[] marks = text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class);
        // There must be exactly one ForegroundColorSpan, and it must cover the six characters of
        // walrus.
        assertEquals(1, marks.length);
        assertEquals("walrus", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void anImageIsDescribedThenDeleted() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        com.mitara.notes.share.v2.weibo.WeiboManager.init(app);
        unnamed.NotesStorage.init(app);
        java.io.File picture = new java.io.File(app.getFilesDir(), "emu.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        CreateNotesActivity activity = Robolectric.buildActivity(CreateNotesActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_TEXT, "emu 4711").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup().get();
        settle();
        // The image layout has no fixed id in the window, so find returns the first
        // DetailNoteImageLayout in the tree.
        View image = find(activity.getWindow().getDecorView(), com.mitara.notes.widget.notespic.DetailNoteImageLayout.class);
        // Each tap is followed by settle, so posted UI work finishes before the next view is used.
        image.findViewById(com.mitara.notes.base.R.id.image).performClick();
        settle();
        image.findViewById(com.mitara.notes.base.R.id.edit_des).performClick();
        settle();
        ((android.widget.EditText) image.findViewById(com.mitara.notes.base.R.id.describe)).getText().append("big bird");
        activity.findViewById(com.mitara.notes.base.R.id.edit_done_button).performClick();
        settle();
        // The space in the description is stored as &nbsp;, and the image is saved as a jpg named
        // Notes_ followed by digits, even though a png was shared.
        assertTrue(readDetail("detail like 'emu 4711%'").matches("emu 4711<image w=20 h=10 describe=big&nbsp;bird name=Notes_\\d+\\.jpg>"));

        // Clicking the editor starts editing again. The image layout is looked up again rather
        // than reusing the earlier reference.
        findEditor(activity.getWindow().getDecorView()).performClick();
        image = find(activity.getWindow().getDecorView(), com.mitara.notes.widget.notespic.DetailNoteImageLayout.class);
        image.findViewById(com.mitara.notes.base.R.id.image).performClick();
        settle();
        image.findViewById(com.mitara.notes.base.R.id.delete).performClick();
        settle();
        activity.findViewById(com.mitara.notes.base.R.id.edit_done_button).performClick();
        settle();
        // Once the image is deleted and saved only the text remains; trim allows whitespace around
        // it.
        assertEquals("emu 4711", readDetail("detail like 'emu 4711%'").trim());
    }

    @Test
    public void anImageIsDraggedAboveTheText() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        com.mitara.notes.share.v2.weibo.WeiboManager.init(app);
        unnamed.NotesStorage.init(app);
        java.io.File picture = new java.io.File(app.getFilesDir(), "gnu.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        CreateNotesActivity activity = Robolectric.buildActivity(CreateNotesActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_TEXT, "gnu 4711\nby the river").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup().get();
        settle();
        View list = find(activity.getWindow().getDecorView(), com.mitara.notes.widget.notespic.NotesMixedView.class);
        View handle = find(list, com.mitara.notes.widget.notespic.DetailNoteImageLayout.class).findViewById(com.mitara.notes.base.R.id.drag);
        // at holds screen x and y, first for the handle and then, reused, for the list.
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The drag starts at the centre of the handle, in screen coordinates.
        int x = at[0] + handle.getWidth() / 2;
        int y = at[1] + handle.getHeight() / 2;
        list.getLocationOnScreen(at);
        touch(list, at, MotionEvent.ACTION_DOWN, x, y);
        touch(list, at, MotionEvent.ACTION_MOVE, x, y - 40); // past the touch slop: the image shrinks, then floats
        settle();
        // Moving to one pixel below the list's top edge carries the image above the text, and
        // ACTION_UP drops it there.
        touch(list, at, MotionEvent.ACTION_MOVE, x, at[1] + 1);
        touch(list, at, MotionEvent.ACTION_UP, x, at[1] + 1);
        settle();
        activity.findViewById(com.mitara.notes.base.R.id.edit_done_button).performClick();
        settle();

        String detail = readDetail("detail like '%gnu 4711%'");
        // After the drop the image tag comes before the text, and the newline is kept as it is.
        assertTrue(detail, detail.matches("<image w=20 h=10 [^>]*>gnu 4711\\nby the river"));
    }

    @Test
    public void textBoomOffersTheAppThenSendsTheNoteToIt() throws Exception {
        chooseTextFormat(0);
        long id = insertNote("boom 4711 text");
        ShowGlobalSearchResultActivity activity = Robolectric.buildActivity(ShowGlobalSearchResultActivity.class,
                new Intent(String.valueOf(id), Uri.parse("Notes"))).setup().get();
        ShadowLooper.idleMainLooper();
        // With no app installed for the boom action, the tap opens a dialog whose positive button
        // starts a store page intent.
        activity.findViewById(com.mitara.notes.base.R.id.text_boom_button).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("appstore://store.example/details?id=com.mitara.textboom",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Registering an activity with a filter for the boom action lets the package manager
        // resolve it, so the second tap sends the note there instead of asking.
        android.content.ComponentName boomApp = new android.content.ComponentName("com.mitara.textboom", "com.mitara.textboom.Boom");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(boomApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(boomApp,
                new android.content.IntentFilter("mitara.intent.action.BOOM_TEXT"));
        activity.findViewById(com.mitara.notes.base.R.id.text_boom_button).performClick();
        Intent boom = shadowOf(activity).getNextStartedActivity();
        assertEquals("mitara.intent.action.BOOM_TEXT", boom.getAction());
        assertEquals("boom 4711 text", boom.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The text format a user picks in settings, after the app's start-up thread has stored the default
     * (saveTextFormat skips 0 while no format is stored, and the default written later would win).
     */
    static void chooseTextFormat(int format) throws InterruptedException {
        // Waits at most 200 × 10 ms, about 2 seconds, for the key to appear. The save runs even if
        // it never does.
        for (int i = 0; i < 200 && !NotesHelper.getNotesPrefs().contains("pref_text_format_key"); i++) {
            Thread.sleep(10);
        }
        NotesHelper.saveTextFormat(format);
    }

    private static long insertNote(String text) {
        ContentValues values = NoteSaver.toContentValues(NoteSaver.buildNote(text,
                new FolderIdName(NotesHelper.createAllNotesFolder(RuntimeEnvironment.getApplication())), null));
        // Returns the new row's id, parsed from the URI that insert gives back.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(NotesProvider.notesFileUri, values));
    }

    private static int countNotes() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NotesProvider.notesFileUri, null, null, null, null)) {
            // Counts every row at the notes URI, with no selection.
            return c.getCount();
        }
    }

    /** Sends a touch at screen point (x, y) to the view whose screen position is at. */
    private static void touch(View view, int[] at, int action, int x, int y) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        // Subtracting the view's screen origin turns the screen point into view coordinates; for
        // example, x=150 with at[0]=100 gives 50.
        ev.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(ev);
        ev.recycle();
        // Runs the main-thread work that the touch posted before the next event is sent.
        ShadowLooper.idleMainLooper();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds, each a 30 ms real sleep for the workers followed by running the main-looper
        // tasks due within 150 ms. That adds up to about 300 ms of real time and 1.5 s of looper
        // time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A depth-first search in pre-order. It returns the root itself if it matches, otherwise the
     * first matching descendant, and null if there is none.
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

    private static Intent fromKeyguard() {
        // CALLER set to KEYGUARD marks the note as opened from the lock screen.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("NewNotes")).putExtra("CALLER", "KEYGUARD");
    }

    private static boolean showsWhenLocked(SecureNotesActivity activity) {
        return (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
    }

    /**
     * Fails unless some row matches, then returns the detail column of the first row in the
     * provider's order.
     */
    private static String readDetail(String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NotesProvider.notesFileUri, new String[]{"detail"}, selection, null, null)) {
            assertTrue(c != null && c.moveToFirst());
            return c.getString(0);
        }
    }

    /**
     * The same depth-first search as find, fixed to RichEditTextView. It returns null when the
     * window has no editor.
     */
    private static RichEditTextView findEditor(View v) {
        if (v instanceof RichEditTextView) {
            return (RichEditTextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RichEditTextView found = findEditor(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

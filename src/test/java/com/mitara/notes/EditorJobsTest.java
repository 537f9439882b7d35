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

/** The editor's jobs from their entry activities: a shared text becomes a note; an opened note is edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    @Before
    public void grant() {
        NotesHelper.saveNetworkGrant(true);
    }

    @Test
    public void sharedTextBecomesANoteShownInTheEditor() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "milk and bread");
        CreateNotesActivity activity = Robolectric.buildActivity(CreateNotesActivity.class, send).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("milk and bread", readDetail("detail like '%milk and bread%'"));
        RichEditTextView editor = findEditor(activity.getWindow().getDecorView());
        assertNotNull(editor);
        assertEquals("milk and bread", editor.getText().toString());
    }

    @Test
    public void sharedPictureBecomesAnImageOfTheNewNote() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.mitara.notes.share.v2.weibo.WeiboManager.init(app); // as the Application's start does once granted
        unnamed.NotesStorage.init(app);
        java.io.File picture = new java.io.File(app.getFilesDir(), "okapi.png");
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
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertTrue(readDetail("detail like 'okapi 4711%'").contains("<image w=20 h=10"));
    }

    @Test
    public void editedNoteIsSavedWhenEditingEnds() {
        ContentValues values = NoteSaver.toContentValues(NoteSaver.buildNote("first line",
                new FolderIdName(NotesHelper.createAllNotesFolder(RuntimeEnvironment.getApplication())), null));
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(NotesProvider.notesFileUri, values);
        long id = ContentUris.parseId(row);

        Intent open = new Intent(String.valueOf(id), Uri.parse("Notes"));
        ShowGlobalSearchResultActivity activity = Robolectric.buildActivity(ShowGlobalSearchResultActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        RichEditTextView editor = findEditor(activity.getWindow().getDecorView());
        assertEquals("first line", editor.getText().toString());

        editor.performClick();
        editor.getText().append(", second thought");
        activity.findViewById(com.mitara.notes.base.R.id.edit_done_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(readDetail("_id=" + id).startsWith("first line, second thought"));
    }

    @Test
    public void lockScreenNoteShowsOverTheKeyguard() {
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        SecureNotesActivity activity = Robolectric.buildActivity(SecureNotesActivity.class, fromKeyguard()).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(showsWhenLocked(activity));
        assertNotNull(findEditor(activity.getWindow().getDecorView()));
    }

    @Test
    public void addingAPictureOnTheLockScreenLeavesItForAnEmptyScreen() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        SecureNotesActivity activity = Robolectric.buildActivity(SecureNotesActivity.class, fromKeyguard()).setup().get();
        ShadowLooper.idleMainLooper();
        findEditor(activity.getWindow().getDecorView()).performClick();
        activity.findViewById(com.mitara.notes.base.R.id.insert_image_button).performClick();

        assertFalse(showsWhenLocked(activity));
        Intent empty = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecureEmptyActivity.class.getName(), empty.getComponent().getClassName());
        SecureEmptyActivity screen = Robolectric.buildActivity(SecureEmptyActivity.class, empty).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockScreenModeIsDroppedWhenTheKeyguardIsAlreadyGone() {
        SecureNotesActivity activity = Robolectric.buildActivity(SecureNotesActivity.class, fromKeyguard()).setup().get();
        assertFalse(showsWhenLocked(activity));
    }

    private static Intent fromKeyguard() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("NewNotes")).putExtra("CALLER", "KEYGUARD");
    }

    private static boolean showsWhenLocked(SecureNotesActivity activity) {
        return (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
    }

    private static String readDetail(String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NotesProvider.notesFileUri, new String[]{"detail"}, selection, null, null)) {
            assertTrue(c != null && c.moveToFirst());
            return c.getString(0);
        }
    }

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

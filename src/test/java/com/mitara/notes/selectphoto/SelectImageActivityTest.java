/*
 * Tests the gallery picker against MediaStoreStandIn, a provider registered under the media store
 * authority. Every query to it returns the same ten picture paths in one folder. openTheFolder
 * registers that provider and initialises the ImageLoader singleton only once. It then builds
 * SelectImageActivity, optionally recreates it, polls until the folder list fills and clicks the
 * only folder. The tests then work on the picture grid: one checks all ten pictures, the other
 * opens picture 3 large after recreation.
 */
package com.mitara.notes.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mitara.notes.base.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Picking pictures from the gallery: open a folder, at most 9 are checked, OK returns them as a ClipData. */
@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    /** Stand-in for the OS media store: ten pictures in one folder of the shared storage. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort, so every query sees the same ten rows
         * in a single DATA column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (int i = 0; i < 10; i++) {
                // All ten paths share one directory, so the picker groups them into one folder.
                c.addRow(new Object[]{Environment.getExternalStorageDirectory() + "/Pictures/Trip/IMG_" + i + ".jpg"});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write methods change nothing, so the picker can only read from this provider.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the picker (turned once if asked), waits for its one folder and opens it. */
    private static SelectImageActivity openTheFolder(boolean turned) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // ImageLoader is a process-wide singleton, and the guard keeps a second test from
        // initialising it again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class).setup();
        // recreate() destroys the activity and builds a new one, as when the screen turns, and the
        // test continues with the new instance.
        SelectImageActivity activity = (turned ? controller.recreate() : controller).get();
        ListView folders = activity.findViewById(R.id.imageFolderListView);
        // Polls up to 100 times, about 2 s, because the folder list is filled some time after
        // setup.
        for (int i = 0; i < 100 && (folders.getAdapter() == null || folders.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(1, folders.getAdapter().getCount());
        // A fresh view from the adapter is passed as the clicked row, with position 0 and id 0,
        // matching the single folder.
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void checkedPicturesComeBackAsClipData() {
        SelectImageActivity activity = openTheFolder(false);

        SelectImageGridView grid = activity.findViewById(R.id.imageGrideGrideView);
        // The grid is laid out at full size so its adapter serves the opened folder's pictures.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // Each click toggles one picture. The first nine end checked and the tenth stays
            // unchecked, so i < 9 holds exactly for the checked ones.
            item.findViewById(R.id.maskButton).performClick();
            assertEquals(i < 9, ((CheckBox) item.findViewById(R.id.checkBox1)).isChecked());
        }
        // OK finishes the activity with RESULT_OK and an intent carrying the picks.
        activity.findViewById(R.id.selectOKButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClipData picked = shadowOf(activity).getResultIntent().getClipData();
        // The clip holds the nine checked pictures, and its uris use the content scheme although
        // the provider returned file paths.
        assertEquals(9, picked.getItemCount());
        assertEquals("content", picked.getItemAt(0).getUri().getScheme());
    }

    @Test
    public void afterTurningTheScreenAPictureStillOpensLarge() {
        SelectImageActivity activity = openTheFolder(true);
        SelectImageGridView grid = activity.findViewById(R.id.imageGrideGrideView);
        // The view for picture 3 is taken from the adapter of the recreated activity, so the click
        // tests its rebuilt state.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.selectImageEnlarge).performClick();
        ShadowLooper.idleMainLooper();

        // The enlarged view shows its own checkbox, which is visible only once the large picture
        // is open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectImageCheckBox).getVisibility());
    }
}

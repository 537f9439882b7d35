package com.mitara.notes.v2.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mitara.notes.base.R;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.v2.widget.ChooserDialog;
import com.mitara.notes.widget.ImageGenerator;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PicDragItem;

/** A note shared as a picture: the long image is drawn, saved as a JPEG in the gallery, or sent through the chooser. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PictureShareTest {
    /**
     * The note text is passed to the preview as its "content" extra.
     */
    private static final String NOTE = "Picnic list: bread, cheese, grapes";

    /** The device's gallery (MediaStore): keeps each inserted row and the file written for it. */
    public static class Gallery extends ContentProvider {
        /**
         * The list is copy-on-write because inserts can come from the save task's worker thread
         * while the test thread reads it in await().
         */
        final List<ContentValues> rows = new CopyOnWriteArrayList<>();
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The row count is used as the id, so the first insert returns ".../1", which openFile
            // maps to "gallery-1".
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file name comes from the uri's last segment. parseMode turns the caller's mode
            // string, such as "w", into open flags, so a write creates the file.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "gallery-" + uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Queries, types, deletes and updates are not needed here, so they return null or 0.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A gallery that cannot take the picture (its insert gives no row). */
    public static class FullGallery extends Gallery {
        /**
         * The row is still recorded, but the caller gets no uri to write the picture to.
         */
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return null;
        }
    }

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions the app checks for are granted up front, so saving and sharing go ahead
        // without a prompt.
        shadowOf(app).grantPermissions(PermissionUtils.permissions);
        // The share menu is offered after the network grant, when the app's start-up (AppInitializer) has set up the Weibo SDK.
        WeiboManager.init(app);
        // Shared storage is mounted with 1 GiB free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 262144 blocks at the shadow's 4 KiB block size is the 1 GiB, and it is given as the
        // total, free and available counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /** The preview as DetailShareMenu.openPicturePreview opens it for a plain note. */
    private Convert2PicturePreviewActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Format mode 0 is the plain-note mode passed to the preview.
        Intent intent = new Intent(app, Convert2PicturePreviewActivity.class).putExtra("content", NOTE).putExtra("format_mode", 0);
        Convert2PicturePreviewActivity preview = Robolectric.buildActivity(Convert2PicturePreviewActivity.class, intent).setup().get();
        // One second of looper time lets the preview lay out and draw the body before buttons are
        // clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return preview;
    }

    /**
     * Up to 200 rounds, each running 100 ms of looper time and sleeping 50 ms, so the wait is
     * about 10 s of wall time at most. On a timeout it returns quietly and the following
     * assertions decide the result.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void savedPictureIsAJpegInTheGallery() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore inserts and file opens
        // to this provider.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Convert2PicturePreviewActivity preview = open();
        // The body view is kept so the saved picture's size can be compared with it.
        View body = preview.findViewById(R.id.weibo_body_view);
        preview.findViewById(R.id.button_save_pic).performClick();
        await(() -> !gallery.rows.isEmpty());

        ContentValues row = gallery.rows.get(0);
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(row.toString(), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpeg"));
        // The name is "gallery-1" because the first insert returned id 1.
        File saved = new File(preview.getCacheDir(), "gallery-1");
        // The row is inserted before the bytes are written, so the file is awaited separately
        // until it has content.
        await(() -> saved.length() > 0);
        // Decoding with Options fills outMimeType, which shows the bytes really are JPEG and not
        // just named so.
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The saved picture must match the body view pixel for pixel in width and height.
        assertEquals(body.getWidth(), picture.getWidth());
        assertEquals(body.getHeight(), picture.getHeight());
    }

    @Test
    public void aPictureTheGalleryDidNotTakeIsNotReportedAsStored() throws Exception {
        Robolectric.setupContentProvider(FullGallery.class, MediaStore.AUTHORITY);
        Convert2PicturePreviewActivity preview = open();
        preview.findViewById(R.id.button_save_pic).performClick();
        // The click stores the running save task in this private field, read here by reflection so
        // the test can wait for it to end.
        GenerateImageFileTask task = ReflectionHelpers.getField(preview, "generateTask");
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The task's completion work posts to the main looper, so it is run once more before
        // toasts are checked.
        ShadowLooper.idleMainLooper();

        // Neither success message may have been shown when the gallery returned no uri.
        assertFalse(ShadowToast.showedToast(preview.getString(R.string.long_length_weibo_stored_in_gallery)));
        assertFalse(ShadowToast.showedToast(preview.getString(R.string.long_length_weibo_stored_in_gallery_smartisan)));
    }

    @Test
    public void aPictureWhoseImagesAreOnlyCachedIsReadyOnceBuilt() {
        // The markup holds one image tag of 10 by 20 with a content uri, so there is one image to
        // handle.
        ImageGenerator generator = new ImageGenerator(new LinearLayout(RuntimeEnvironment.getApplication()),
                "Trip <image w=10 h=20 describe= name=content://media/1>", false);
        generator.setSubViewAdder(new ImageGenerator.ISubViewAdder() {
            // With image loading limited and cacheImage doing nothing, the image is only cached
            // and never loaded.
            public boolean isLimitImageLoading() { return true; }
            public void cacheImage(Uri uri) { }
            public void addViewToRootView(LayoutInflater inflater, String text, int mask, List<PicDragItem> segments) { }
            public void addImageViewToRootView(LayoutInflater inflater, String path, String describe, int height) { }
        });
        // The main-looper handler is not idled, so any ready message stays queued and can be
        // checked with hasMessages.
        Handler ready = new Handler(Looper.getMainLooper());
        generator.setMessageHandler(ready);
        generator.initRootView();
        // A message with what 1 must be queued by the end of initRootView, without waiting for any
        // image load.
        assertTrue(ready.hasMessages(1));
    }

    @Test
    public void sentPictureGoesToTheAppChosenInTheChooser() throws Exception {
        // A photo app that takes shared images.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName photos = new ComponentName("com.example.photos", "com.example.photos.ShareActivity");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(photos);
        activity.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(photos, filter);

        Convert2PicturePreviewActivity preview = open();
        // This button saves the picture and then opens the chooser.
        preview.findViewById(R.id.button_save_and_send_long_weibo).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ChooserDialog);
        ChooserDialog chooser = (ChooserDialog) ShadowDialog.getLatestDialog();
        // Idling lets the chooser fill its grid of targets before an item is clicked.
        ShadowLooper.idleMainLooper();
        GridView targets = chooser.findViewById(R.id.gridView);
        // The first grid item is clicked, and it is expected to be the photo app registered above.
        shadowOf(targets).performItemClick(0);

        Intent sent = shadowOf(preview).getNextStartedActivity();
        assertEquals(photos, sent.getComponent());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared picture must come through the app's FileProvider authority.
        assertEquals("com.draberen.notet.FileProvider", picture.getAuthority());
        // The app's FileProvider serves it from the external cache (xml/notes_file_paths, app_cache_path).
        Bitmap image = BitmapFactory.decodeFile(new File(preview.getExternalCacheDir(), picture.getLastPathSegment()).getPath());
        // The picture found in the external cache must have the body view's width.
        assertEquals(preview.findViewById(R.id.weibo_body_view).getWidth(), image.getWidth());
    }
}


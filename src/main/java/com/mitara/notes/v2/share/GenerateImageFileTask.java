/*
 * Builds an image file from a laid-out note view in the background, then either shares the file or
 * copies it into the device's picture collection. The two Boolean parameters go straight to
 * ImageGenerator.createSharedFile. In share mode the file is returned and handed to a send chooser
 * on the main thread; otherwise it is re-encoded into MediaStore during the background step and
 * only a toast follows. The caller's Callback hears start, finish and cancel. The view and the
 * activity are held weakly, so a running task does not keep them alive.
 */
package com.mitara.notes.v2.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesConstants;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.ImageGenerator;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import unnamed.FileUriUtils;

public class GenerateImageFileTask extends AsyncTask<Boolean, Void, File> {
    private final WeakReference<ViewGroup> viewGroupRef;
    private final WeakReference<Activity> activityRef;
    /**
     * True returns the file for sharing; false stores it in the gallery instead.
     */
    private final boolean shareMode;
    private final Callback callback;
    /**
     * Set in the background step by saveToMediaStore and read by handleResult afterwards; it stays
     * false in share mode.
     */
    private boolean savedToGallery;

    GenerateImageFileTask(final Activity activity,
                          final ViewGroup viewGroup,
                          final boolean share,
                          final Callback callback) {
        super();
        viewGroupRef = new WeakReference<>(viewGroup);
        activityRef = new WeakReference<>(activity);
        shareMode = share;
        this.callback = callback;
    }

    private void saveToMediaStore(String fileName, File fileSrc) {
        // The view may already be gone; then nothing is stored.
        ViewGroup viewGroup = viewGroupRef.get();
        if (viewGroup == null) {
            return;
        }
        ContentResolver resolver = viewGroup.getContext().getContentResolver();
        // Image collection on the primary external storage device.
        Uri picturesCollection = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picturesCollection = MediaStore.Images.Media
                    .getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            picturesCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri item = resolver.insert(picturesCollection, contentValues);
        try (OutputStream outputStream = resolver.openOutputStream(item)) {
            Bitmap fileBitmap = BitmapFactory.decodeFile(fileSrc.getAbsolutePath());
            // Re-encodes as JPEG at quality 100. Any failure, including a null URI or a bitmap
            // that cannot be decoded, is logged and the picture is not reported as stored.
            savedToGallery = fileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            savedToGallery = false;
            DebugLog.logMessage("GenerateImageFileTask-GenerateImageFileTask, Fail to generate image file");
        }
    }

    /**
     * Runs on the main thread after the callback's onPostExecute2. Share mode needs a non-null
     * file and a live view; if the activity is gone, no chooser is shown.
     */
    private void handleResult(File file) {
        if (shareMode) {
            if (file == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            ViewGroup viewGroup = viewGroupRef.get();
            if (viewGroup == null) {
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileUriUtils
                    .getUriForFile(viewGroup.getContext().getApplicationContext(), file));
            // From Android N the receiving app needs an explicit read grant for the URI built by
            // FileUriUtils.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Activity activity = activityRef.get();
            if (activity != null) {
                // The chooser is limited to NotesConstants.allowedPackages.
                NotesHelper.showShareChooser(activity, intent, NotesConstants.allowedPackages);
            }
        } else if (savedToGallery) {
            // Save mode ends here with a null file; the message shows only after a successful copy.
            ToastHelper.showGalleryStoredToast();
        }
    }

    /**
     * Reads pms[0] and pms[1] as passed to execute, so both must be supplied.
     */
    protected File generateFile(Boolean... pms) {
        if (isCancelled()) {
            return null;
        }
        boolean purifyBitMapConfig = pms[0];
        boolean needCompress = pms[1];
        NotesConstants.ShareType shareType = shareMode
                ? NotesConstants.ShareType.SHARE
                : NotesConstants.ShareType.SAVELOCAL;
        if (viewGroupRef.get() != null) {
            File imageFile = ImageGenerator.createSharedFile(shareType, viewGroupRef.get(),
                    false, new boolean[]{purifyBitMapConfig, needCompress});
            if (imageFile == null) {
                DebugLog.logMessage("GenerateImageFileTask-GenerateImageFileTask, Fail to generate image file");
                return null;
            }
            // Checked again after the slow generation, so a cancel during it skips both sharing
            // and storing.
            if (isCancelled()) {
                return null;
            }
            if (shareMode) {
                return imageFile;
            } else {
                // Save mode reports its outcome through savedToGallery and returns null in every
                // case.
                saveToMediaStore(imageFile.getName(), imageFile);
                return null;
            }
        } else {
            DebugLog.logMessage("GenerateImageFileTask-GenerateImageFileTask, Fail to generate image file");
            return null;
        }
    }

    /**
     * A cancelled task does nothing here and leaves the dialog to onCancelled; otherwise the
     * callback fires before the result is handled.
     */
    protected void finishGeneration(File file) {
        if (isCancelled()) {
            return;
        }
        super.onPostExecute(file);
        if (null != callback) {
            callback.onPostExecute2();
        }
        handleResult(file);
    }

    @Override
    protected File doInBackground(Boolean... booleans) {
        return generateFile(booleans);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (null != callback) {
            callback.onCancelled2();
        }
    }

    @Override
    protected void onPostExecute(File result) {
        finishGeneration(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null != callback) {
            callback.onPreExecute2();
        }
    }


    /**
     * Hooks called from onPreExecute, onPostExecute and onCancelled; a null callback is allowed
     * and simply skipped.
     */
    public interface Callback {
        void onPreExecute2();

        void onPostExecute2();

        void onCancelled2();
    }

}

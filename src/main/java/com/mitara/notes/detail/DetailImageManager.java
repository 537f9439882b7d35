/*
 * Takes images picked from the gallery, taken by the camera or cropped, and places them into a
 * NotesMixedView's item list. Each request becomes SelectedImage entries that are checked against
 * a pending set, capped at 100, added to that set and handed to an AsyncTask. The background step
 * decodes and saves each bitmap, then posts the insert or replace to the main thread through a
 * main-looper Handler. If the view is not attached yet, that posted step waits for it. An image
 * leaves the pending set once it is placed or rejected, and hasPendingImages reports whether any
 * remain.
 */
package com.mitara.notes.detail;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.data.SaveBitmapService;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.notespic.NotesMixedView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.FileUriUtils;
import unnamed.Tracker;

public class DetailImageManager {
    private NotesMixedView mixedView;
    private ImageLoadListener callback;
    private Context context;
    /**
     * Pending images, guarded by synchronizing on this manager; entries compare by URI only.
     */
    private List<SelectedImage> selected = new ArrayList<>();
    /**
     * Bound to the main looper, so work posted from the background task runs on the UI thread.
     */
    private Handler handler;

    public DetailImageManager(Context context, NotesMixedView view, ImageLoadListener callback) {
        this.mixedView = view;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    private void removeSelected(SelectedImage image) {
        synchronized (this) {
            if (selected.contains(image)) {
                selected.remove(image);
            }
        }
    }

    /**
     * Null entries in uris leave null slots in the array, and processUris skips those slots. If
     * every entry is null, nothing is loaded. formerFilePath becomes each SelectedImage's path,
     * and from onActivityResult it holds a MIME type string.
     */
    private void addUris(boolean insertMode, String formerFilePath, boolean silent, Uri... uris) {
        // don't display any information when uri is null
        if (uris == null || uris.length == 0) {
            return;
        }

        boolean hasEffectiveUri = false;
        SelectedImage[] selectedImages = new SelectedImage[uris.length];
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            if (uri != null) {
                hasEffectiveUri = true;
                selectedImages[i] = new SelectedImage(uri, formerFilePath);
            }
        }
        if (hasEffectiveUri) {
            loadImages(insertMode, silent, true, selectedImages);
        }
    }

    /**
     * Keeps the first 100 and shows a toast naming the limit. Example: 130 images give the first
     * 100, and the other 30 are dropped before they are marked pending.
     */
    private SelectedImage[] limitSelection(SelectedImage... imageArray) {
        if (imageArray.length > 100) {
            SelectedImage[] temp = new SelectedImage[100];
            for (int i = 0; i < 100; i++) {
                temp[i] = imageArray[i];
            }

            String msg = context.getString(R.string.max_select_limitation, 100);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

            return temp;
        } else {
            return imageArray;
        }
    }

    /**
     * Skips images that are already pending; duplicates are found through SelectedImage.equals,
     * that is, by URI.
     */
    private void addSelected(SelectedImage... images) {
        synchronized (this) {
            for (SelectedImage img : images) {
                if (!selected.contains(img)) {
                    selected.add(img);
                }
            }
        }
    }

    /**
     * Request 1 reads every URI from ClipData for a multi-item pick, or the single data URI
     * otherwise, passing the intent's type as the second argument; data must be non-null for it.
     * Request 16 handles a camera capture and 17 a crop, and only 17 uses replace mode.
     */
    public void onActivityResult(int requestCode, Intent data) {
        String filePath = "image/png";
        switch (requestCode) {
            case 1:
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    List<Uri> uriList = new ArrayList<>();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item dataItem = clipData.getItemAt(i);
                        uriList.add(dataItem.getUri());
                    }
                    Uri[] uris = uriList.toArray(new Uri[uriList.size()]);
                    addImages(true, data.getType(), uris);
                } else {
                    addImages(true, data.getType(), data.getData());
                }
                Tracker.reportEventValue("note_detail_add_photo", "photoSource", 2);
                break;
            case 16:
                // The camera's target URI comes from TempFileProvider and is resolved differently
                // in each branch. newUri stays null when no file path is found, and addImages then
                // loads nothing.
                Uri formerUri = TempFileProvider.LAST_IMAGE_URI;
                Uri newUri = null;
                if (DeviceUtils2.isSmartisanOrNotes()) {
                    String fileName = "_Notes_" + new SimpleDateFormat("MMdd_HHmmss").format(new Date());
                    newUri = TempFileProvider.commitTempFile(".jpg", fileName, NotesApplication.getAppContext());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    newUri = formerUri;
                    //update gallery image
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(newUri);
                    NotesApplication.getAppContext().sendBroadcast(intent);
                } else {
                    // On older releases, the URI is mapped to a file path, rewrapped with
                    // FileUriUtils and handed to MediaScannerConnection.
                    String formerPath = Uri.decode(NotesHelper.getFilePathFromUri(formerUri));
                    if (!TextUtils.isEmpty(formerPath)) {
                        File fileForNewUri = new File(formerPath);
                        newUri = FileUriUtils.getUriForFile(context, fileForNewUri);
                        //update gallery image
                        MediaScannerConnection.scanFile(NotesApplication.getAppContext(), new String[]{formerPath}, new String[]{null}, null);
                    }
                }

                // A png extension on the final URI gives image/png; anything else, including a
                // null URI, gives image/jpeg.
                if (newUri != null) {
                    if ("png".equalsIgnoreCase(MimeTypeMap.getFileExtensionFromUrl(newUri.toString()))) {
                        filePath = "image/png";
                    } else {
                        filePath = "image/jpeg";
                    }
                } else {
                    filePath = "image/jpeg";
                }
                addImages(true, filePath, newUri);
                Tracker.reportEventValue("note_detail_add_photo", "photoSource", 1);
                break;
            case 17:
                // filePath keeps its image/png start value only when TempFileProvider.lastPath
                // equals png. Otherwise the suffix stays .jpg and the type becomes image/jpeg.
                String suffix = ".jpg";
                if ("png".equalsIgnoreCase(TempFileProvider.lastPath)) {
                    suffix = ".png";
                } else {
                    filePath = "image/jpeg";
                }
                String fileName = "_Notes_" + new SimpleDateFormat("MMdd_HHmmss").format(new Date());
                Uri newCropUri = TempFileProvider.commitTempFile(suffix, fileName, NotesApplication.getAppContext());
                // insertMode false makes the loaded image replace the content of
                // TempFileProvider.shareHelper through AttInfoHelper.setInfoText instead of adding
                // a new item.
                addImages(false, filePath, newCropUri);
                Tracker.reportEvent("note_detail_photo_crop");
                break;
            default:
                break;
        }
    }

    public void addImages(boolean insertMode, String formerFilePath, Uri... uris) {
        addUris(insertMode, formerFilePath, false, uris);
    }

    /**
     * Drops images that are already pending, optionally caps the rest at 100, marks them pending,
     * then starts a new ImageLoadTask. AttInfoHelper.replaceWithParsed also calls it with indexed
     * images.
     */
    public void loadImages(boolean insertMode, boolean silent, boolean limit
            , SelectedImage... images) {
        if (images == null) {
            return;
        }

        List<SelectedImage> imageList = new ArrayList<>();
        for (SelectedImage img : images) {
            if (!selected.contains(img))
                imageList.add(img);
        }
        SelectedImage[] imageArray = imageList.toArray(new SelectedImage[imageList.size()]);

        if (limit) {
            imageArray = limitSelection(imageArray);
        }

        addSelected(imageArray);
        new ImageLoadTask(insertMode, silent).execute(imageArray);
    }

    public boolean hasPendingImages() {
        synchronized (this) {
            return selected.size() > 0;
        }
    }

    /**
     * Runs processUris off the main thread; onLoadStart and onLoadEnd go to the listener unless
     * the task is silent. onLoadEnd fires when the background loop ends, while the posted
     * insertions may still be waiting to run.
     */
    private class ImageLoadTask extends AsyncTask<SelectedImage, Void, String> {
        private boolean insertMode;
        private boolean silent; // don't notify the load listener

        public ImageLoadTask(boolean insertMode, boolean silent) {
            this.insertMode = insertMode;
            this.silent = silent;
        }

        /**
         * Posts to the main-looper handler because it is called from the background thread.
         */
        private void showToast(final int resId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(NotesApplication.getAppContext().getString(resId), Toast.LENGTH_SHORT);
                }
            });
        }

        /**
         * Returns true and shows a toast when the image cannot be used: a null image, an audio or
         * video MIME type, or no bitmap. Returns false only for a decoded bitmap of another type.
         */
        private boolean checkImageError(NoteImage noteImg) {
            if (noteImg != null) {
                if (NotesHelper.isAudioMime(noteImg.getMimeType())) {
                    showToast(R.string.can_not_add_audio);
                } else if (NotesHelper.isVideoMime(noteImg.getMimeType())) {
                    showToast(R.string.can_not_add_vedio);
                } else if (noteImg.getBitmap() == null) {
                    showToast(R.string.fail_load_other_text);
                } else {
                    return false;
                }
                return true;
            }
            showToast(R.string.fail_load_image_text);
            return true;
        }

        protected String processUris(SelectedImage...psi) {
            if (psi == null) { return null; }

            // One-slot array, so the posted runnables can share and update the index of the last
            // inserted image. -1 means none yet. The loop also stops once a runnable has stored
            // Integer.MAX_VALUE, which insertImage returns on error.
            final int[] FIRST_TIME = { -1 };
            for (int ii = 0; ii < psi.length && FIRST_TIME[0] != Integer.MAX_VALUE; ii++) {
                if (psi[ii] == null) { continue; }

                final SelectedImage sis = psi[ii];
                Uri iUri = sis.uri;
                NoteImage img = null;

                // When the URI resolves to a different storage path, a file URI for that path is
                // used instead.
                String realpath = NotesHelper.resolveStoragePath(iUri.toString());
                if (!TextUtils.isEmpty(realpath) && !realpath.equals(iUri.toString())) {
                    File imageFile = new File(realpath);
                    iUri = FileUriUtils.getUriForFile(context, imageFile);
                }

                // Any decoding exception leaves img null, which checkImageError reports as a load
                // failure.
                try {
                    img = NoteImage.createFromUri(iUri, sis.path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!checkImageError(img)) {
                    if (img != null && img.getBitmap() != null) {
                        final String imgPath = SaveBitmapService.saveDetailImage(img);
                        // A failed save skips the image with only a log line, and the image stays
                        // in the pending set.
                        if (TextUtils.isEmpty(imgPath)) {
                            DebugLog.logDebug("save image failed, uri=" + iUri);
                            continue;
                        }
                        // Width and height are read before recycle, which releases the bitmap.
                        final int WIDTH = img.getBitmap().getWidth();
                        final int HEIGHT = img.getBitmap().getHeight();
                        DebugLog.logDebug("ImageLoad-width:" + WIDTH + " height:" + HEIGHT);
                        img.recycle();

                        // Each image gets its own runnable, which places it on the main thread 200
                        // ms later.
                        handler.postDelayed(new Runnable() {
                            final SelectedImage FINAL = sis;

                            @Override
                            public void run() {
                                if (mixedView != null && mixedView.isAttachedToWindow()) {
                                    int index;
                                    // A preset index, such as one from extractImages, is used
                                    // directly. Otherwise the first image goes by focus (-1) and
                                    // each later one right after the previous insertion. Example:
                                    // if the first lands at 4, the next asks for 5.
                                    if (FINAL.index >= 0) {
                                        index = FINAL.index;
                                    } else {
                                        index = (FIRST_TIME[0] == -1) ? -1 : (FIRST_TIME[0] + 1);
                                    }

                                    if (insertMode) {
                                        // silent is also passed as insertImage's blur flag.
                                        FIRST_TIME[0] = AttInfoHelper.insertImage(
                                                mixedView, WIDTH, HEIGHT, imgPath, index, silent);
                                    } else {
                                        // In replace mode, the shared item's old file is deleted
                                        // and its text set to the new path. The view is told about
                                        // the change only on success.
                                        boolean ok = AttInfoHelper.setInfoText(WIDTH, HEIGHT,
                                                TempFileProvider.shareHelper, imgPath);
                                        if (ok) {
                                            mixedView.notifyImageChanged();
                                        }
                                    }
                                    // The image is removed from pending only after it is placed. A
                                    // view that never attaches keeps the image pending.
                                    removeSelected(FINAL);
                                } else if (mixedView != null) {
                                    // retry once the view is attached to a window
                                    final Runnable retry = this;
                                    // The listener removes itself on the first attach and re-posts
                                    // this same runnable, so placement runs again once the view is
                                    // attached.
                                    mixedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                        @Override
                                        public void onViewAttachedToWindow(View v) {
                                            v.removeOnAttachStateChangeListener(this);
                                            handler.post(retry);
                                        }

                                        @Override
                                        public void onViewDetachedFromWindow(View v) {
                                        }
                                    });
                                } else {
                                    // With no view, the check repeats every 100 ms.
                                    handler.postDelayed(this, 100);
                                }
                            }
                        }, 200);
                    } else {
                        DebugLog.logDebug("resolve image failed, uri=" + iUri);
                    }
                } else {
                    // Rejected images leave the pending set right away.
                    removeSelected(sis);
                }
            }
            return null;
        }

        protected void finishLoad(String result) {
            if (!silent && callback != null) {
                callback.onLoadEnd();
            }
        }

        @Override
        protected String doInBackground(SelectedImage... array) {
            return processUris(array);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoad(result);
        }

        @Override
        protected void onPreExecute() {
            if (!silent && callback != null) {
                callback.onLoadStart();
            }
        }
    }

    /**
     * index is the target position in the item list, or -1 for none; path is passed to
     * NoteImage.createFromUri. The (index, path) constructor parses path into uri and leaves path
     * null.
     */
    public static class SelectedImage {
        public int index;
        public Uri uri;
        public String path;

        public SelectedImage(Uri uri, String path) {
            this(-1, uri, path);
        }

        public SelectedImage(int index, String path) {
            this(index, Uri.parse(path), null);
        }

        public SelectedImage(int index, Uri uri, String path) {
            this.index = index;
            this.uri = uri;
            this.path = path;
        }

        /**
         * Equality and hash use only the URI, so index and path are ignored when checking for
         * pending duplicates.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SelectedImage that = (SelectedImage) o;
            if (uri != null) {
                return uri.equals(that.uri);
            }
            return that.uri == null;
        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }

    /**
     * onLoadStart is called before the background load and onLoadEnd after it, and neither is
     * called for silent loads.
     */
    public interface ImageLoadListener {
        void onLoadStart();

        void onLoadEnd();
    }
}

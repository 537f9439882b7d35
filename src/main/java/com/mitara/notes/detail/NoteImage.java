/*
 * Wraps an image picked for a note: its URI string, a bitmap decoded within the device's texture
 * limit, and a MIME type taken from the caller or derived from the URI. createFromUri builds the
 * object, and recycle frees the bitmap.
 */
package com.mitara.notes.detail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mitara.notes.utils.BitmapWorkerTask;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

public class NoteImage {
    private String uri;
    private Bitmap bitmap;
    private String mimeType;
    private static int maxTextureSize;
    private static int maxBitmapSize;


    static {
        // Queries GL_MAX_TEXTURE_SIZE once per class load; the result is raised to at least 4096,
        // and that one limit bounds both sizes passed to the decoder.
        int arr[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, arr, 0);
        maxTextureSize = arr[0];
        maxTextureSize = Math.max(maxTextureSize, 4096);
        maxBitmapSize = maxTextureSize;
    }

    public static NoteImage createFromUri(Uri uri, String mimeType) {
        NoteImage noteImage = new NoteImage();

        // A null URI yields null; the object created above is dropped.
        if (uri == null) {
            DebugLog.logDebug("Fail to create note image, uri is null");
            return null;
        }

        // get bitmap
        Bitmap bitmap = BitmapWorkerTask.decodeSampledBitmap(uri, maxTextureSize, maxBitmapSize);
        // A failed decode is only logged: the returned object then has no URI or bitmap but still
        // gets a MIME type.
        if (bitmap != null) {
            noteImage.setUri(uri.toString());
            noteImage.setBitmap(bitmap);
        } else {
            DebugLog.logMessage("Fail to get image, uri:" + uri.toString());
        }

        // set mime type string
        if (!TextUtils.isEmpty(mimeType) && !"*/*".equals(mimeType))   {
            noteImage.setMimeType(mimeType);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (TextUtils.isEmpty(extension)) {
                int dotPos = uri.getPath().lastIndexOf('.');
                if (dotPos >= 0) {
                    extension = uri.getPath().substring(dotPos + 1);
                }
            }
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = NotesHelper.getContentMimeType(uri);
            }

            noteImage.setMimeType(mimeType);
        }

        return noteImage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Nulls the field after recycling, so repeated calls do nothing.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public String getMimeType() {
        return mimeType;
    }
}

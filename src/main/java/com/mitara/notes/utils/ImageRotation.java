/*
 * Turns image orientation metadata into an OrientationInfo of rotation degrees, mirroring and
 * whether width and height swap, then applies it to a bitmap with a Matrix. parseOrientation
 * chooses the source: ExifInterface for paths ending in jpg or jpeg, and
 * NotesHelper.getImageRotation for others. rotateBitmap then consumes the result, and callers can
 * read swapped to size work before rotating.
 */
package com.mitara.notes.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

public class ImageRotation {
    /**
     * Returns the input untouched when there is nothing to apply. Otherwise rotation is applied
     * before the horizontal flip, and the source is recycled only when createBitmap returned a new
     * object, so callers must use the returned bitmap and drop the one passed in.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, OrientationInfo info) {
        if (bitmap == null || info == null
                || (info.degrees <= 0 && !info.mirrored)) {
            return bitmap;
        }

        Matrix m = new Matrix();
        if (info.degrees > 0) {
            m.postRotate(info.degrees);
        }
        if (info.mirrored) {
            m.postScale(-1, 1);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    public static OrientationInfo parseOrientation(String path) {
        OrientationInfo info = new OrientationInfo();
        if (TextUtils.isEmpty(path)) {
            return info;
        }

        // The extension is the text after the last dot and is compared case-sensitively, so a .JPG
        // path takes the non-EXIF branch.
        String[] pathName = path.split("\\.");
        if (pathName != null && pathName.length > 0) {
            String formate =  pathName[pathName.length - 1];

            if (formate == null || formate.equals("jpeg") || formate.equals("jpg")) {
                //Use ExifInterface, for the jpg, we can get Attribute
                readExifOrientation(path, info);
            } else {
                // swapped is set only for quarter turns here, and mirrored stays false on this
                // branch.
                info.degrees = NotesHelper.getImageRotation(path);
                if (info.degrees == 90 || info.degrees == 270) {
                    info.swapped = true;
                }
            }
        }
        return info;
    }

    /**
     * Any failure leaves info at its defaults, so the image is shown as stored, and tag values not
     * listed also keep the defaults. Only the transpose and transverse cases set swapped.
     */
    private static OrientationInfo readExifOrientation(String path,
            OrientationInfo info) {
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    info.degrees = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    info.degrees = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    info.degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    info.degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    info.degrees = 90;
                    info.mirrored = true;
                    info.swapped = true;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    info.degrees = 270;
                    info.mirrored = true;
                    info.swapped = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    info.degrees = 180;
                    info.mirrored = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    info.mirrored = true;
                    info.degrees = 0;
                    break;
            }
        } catch(Exception e) {

        }
        return info;
    }

    public static class OrientationInfo {
        public int degrees = 0;
        public boolean mirrored = false;
        public boolean swapped = false;
        public OrientationInfo() {}
        /**
         * Leaves swapped false whatever degrees is given.
         */
        public OrientationInfo(int degrees, boolean mirrored) {
            this.degrees = degrees;
            this.mirrored = mirrored;
            swapped = false;
        }
    }
}

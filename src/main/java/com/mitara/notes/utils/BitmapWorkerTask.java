/*
 * Decodes an image Uri off the UI thread into a bitmap bounded by a requested size, then shows it
 * in an ImageView and reports it to an optional listener. execute(uri) reaches the static
 * decodeSampledBitmap through doInBackground, and onPostExecute hands the result to showBitmap.
 * Decoding first reads only the bounds to pick a sample size, then does a full RGB_565 decode,
 * rotates by orientation data and shrinks once more if the result is still too large.
 * setRequestedSize must be called before execute to take effect.
 */
package com.mitara.notes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.mitara.notes.NotesApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import unnamed.FileUriUtils;

public class BitmapWorkerTask extends AsyncTask<Uri, Void, Bitmap> {
    private ImageView imageView;
    private Context context;
    private Uri uri = null;
    private int requestedWidth = -1;
    private int requestedHeight = -1;
    private OnCreateBitmapListener listener;

    public BitmapWorkerTask(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context.getApplicationContext();
    }

    /**
     * Uses the requested bounds only when both were set through setRequestedSize; otherwise,
     * including when only one was set, it falls back to 720 by 1080.
     */
    protected Bitmap decodeInBackground(Uri... params) {
        uri = params[0];
        if (requestedWidth != -1 && requestedHeight != -1) {
            return decodeSampledBitmap(params[0], requestedWidth, requestedHeight);
        }
        return decodeSampledBitmap(params[0], 720, 1080);
    }

    public void setRequestedSize(int reqWidth, int reqHeight) {
        this.requestedWidth = reqWidth;
        this.requestedHeight = reqHeight;
    }

    /**
     * The ImageView is only updated with a non-null bitmap, while the listener is called in every
     * case, with null when decoding failed.
     */
    protected void showBitmap(Bitmap result) {
        if (imageView != null && result != null && imageView != null) {
            imageView.setImageBitmap(result);
        }
        if (listener != null) {
            listener.onCreateBitmap(result);
        }
    }

    /**
     * Returns how many times larger the bitmap is than the bounds along its tighter axis, or 1
     * when it already fits. Example: 1000x1000 against 720x1080 gives max(1000/720, 1000/1080),
     * about 1.39, so zoomBitmap yields about 720x720.
     */
    public static float computeScaleRatio(Bitmap bmp, int reqWidth, int reqHeight) {
        float height = bmp.getHeight();
        float width = bmp.getWidth();

        float resScale = 1.0F;
        if (height > reqHeight || width > reqWidth) {
            resScale = width / reqWidth;
            float heightScale = height / reqHeight;
            if (heightScale > resScale) {
                resScale = heightScale;
            }
        }
        return resScale;
    }

    /**
     * Picks the decoder sample size from the bounds read in the first pass, where 1 means full
     * size. If the integer quotient height/reqHeight exceeds the truncated width quotient, it uses
     * the rounded height ratio; otherwise it uses the rounded width ratio. Example: 3000x4000
     * against 720x1080 gives 4000/1080 = 3, which is not above 3000/720 = 4, so the result is
     * round(4.17) = 4. BitmapFactory may round this down to a power of two.
     */
    public static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        DebugLog.logDebug("scale bitmap w: Org: " + width + "   h:" + height);
        if (height > reqHeight || width > reqWidth) {
            final float widthRatio = width / reqWidth;
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);

            // Use the larger ratio as inSampleSize value.
            inSampleSize = (height / reqHeight > widthRatio ? (heightRatio) : Math.round((float) width / (float) reqWidth));

        }

        return inSampleSize;
    }

    public static Bitmap zoomBitmap(Bitmap bmp, float ratio) {
        int woLeftR = bmp.getWidth();
        int hoLeftR = bmp.getHeight();
        DebugLog.logDebug("zoomImg> " + bmp);
        bmp = Bitmap.createScaledBitmap(bmp, (int) (woLeftR / ratio), (int) (hoLeftR / ratio), true);
        DebugLog.logDebug("zoomImg> " + bmp);
        return bmp;
    }

    public static Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) {
        if (uri == null) {
            DebugLog.logDebug("Fail decode bitmap, uri is null");
            return null;
        }
        String prefix = NotesHelper.getFilePathFromUri(uri);
        if (!TextUtils.isEmpty(prefix)) {
            prefix = Uri.decode(prefix);
        }
        ImageRotation.OrientationInfo info = null;
        //First decode with inJustDecodeBounds true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before memory is spent.
        options.inJustDecodeBounds = true;
        Rect rect = new Rect();
        boolean tryDecodeSuccess = false;
        if (prefix != null) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = ParcelFileDescriptor.open(
                        new File(prefix), ParcelFileDescriptor.MODE_READ_ONLY);
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), rect, options);
                tryDecodeSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pfd != null) {
                    IoUtils.closeSilently(pfd);
                }
            }
        }
        ContentResolver cr = NotesApplication.getAppContext().getContentResolver();
        // The stream is tried for bounds only for content uris whose file path did not open; other
        // schemes go on to sampling with whatever bounds the options hold.
        if (!tryDecodeSuccess && uri.toString().startsWith("content")) {
            InputStream inputStream = null;
            try {
                inputStream = cr.openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, rect, options);
            } catch (FileNotFoundException e) {
                // Fall back to the file path behind the uri
                String path = NotesHelper.getFilePathFromUri(uri);
                if (!TextUtils.isEmpty(path)) {
                    // uri is reassigned here, so the second pass below picks its branch from the
                    // scheme of this rebuilt uri instead of the caller's.
                    uri = FileUriUtils.getUriForFile(NotesApplication.getAppContext(), new File(Uri.decode(path)));
                    if (uri.toString().startsWith("file")) {
                        NotesLog.logError("BitmapWorkerTask", "decodeSampledBitmapFromFileWith:File:" + uri.toString());
                        BitmapFactory.decodeFile(prefix, options);
                    } else {
                        NotesLog.logError("BitmapWorkerTask", "decodeSampledBitmapFromFileWith:Content:" + uri.toString());
                        BitmapFactory.decodeFile(uri.toString(), options);
                    }
                } else {
                    e.printStackTrace();
                }
            } finally {
                if (inputStream != null) {
                    IoUtils.closeSilently(inputStream);
                }
            }
        }
        // Orientation is read only when the path opened; otherwise info stays null and
        // rotateBitmap returns the bitmap unchanged. For a swapped image the bounds are passed
        // reversed, so a stored 4000x3000 image that is shown upright as 3000x4000 has its width
        // measured against 1080 and its height against 720.
        if (tryDecodeSuccess) {
            //fix the exif
            if (!TextUtils.isEmpty(prefix)) {
                prefix = Uri.decode(prefix);
                info = ImageRotation.parseOrientation(prefix);
                if (info.swapped) {
                    options.inSampleSize = computeInSampleSize(options, reqHeight, reqWidth);
                } else {
                    options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
                }
            } else {
                options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
            }
        } else {
            options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
        }

        //Second decode the use inSampleSize set true
        options.inJustDecodeBounds = false;
        // Decode bitmap with inSampleSize set
        Bitmap large = null;
        // RGB_565 stores two bytes per pixel and drops alpha, which halves memory compared with
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (tryDecodeSuccess) {
            NotesLog.logError("BitmapWorkerTask", "decodeSampledBitmapFromFile:tryDecodeFromFileSuccess" + uri.toString());
            large = BitmapFactory.decodeFile(prefix, options);
        } else {
            // With no open path, the decode source follows the uri scheme: content goes through a
            // stream, file through the path string, and anything else is handed to decodeFile as
            // the uri text.
            if (uri.toString().startsWith("content")) {
                InputStream input = null;
                try {
                    input = cr.openInputStream(uri);
                    large = BitmapFactory.decodeStream(input, rect, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        IoUtils.closeSilently(input);
                    }
                }
            } else if (uri.toString().startsWith("file")) {
                NotesLog.logError("BitmapWorkerTask", "decodeSampledBitmapFromFile:" + uri.toString());
                large = BitmapFactory.decodeFile(prefix, options);
            } else {
                large = BitmapFactory.decodeFile(uri.toString(), options);
            }
        }
        if (large == null) {
            return null;
        } else {
            // Rotation comes before the ratio check, so the final scaling compares the upright
            // dimensions with the requested bounds.
            large = ImageRotation.rotateBitmap(large, info);
            float ratio = computeScaleRatio(large, reqWidth, reqHeight);
            // Sampling only shrinks by whole factors, so this second scaling trims the remainder;
            // the decoded bitmap is recycled once the scaled copy exists.
            if (ratio > 1.0F) {
                Bitmap zoomData = zoomBitmap(large, ratio);
                if (large != null && !large.isRecycled()) {
                    large.recycle();
                }
                large = zoomData;
            }
        }
        return large;
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        return decodeInBackground(params);
    }

    /**
     * Runs on the UI thread, which showBitmap needs because it touches the ImageView.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    public interface OnCreateBitmapListener {
        void onCreateBitmap(Bitmap bitmap);
    }

    public void setOnCreateBitmapListener(OnCreateBitmapListener listener) {
        this.listener = listener;
    }
}

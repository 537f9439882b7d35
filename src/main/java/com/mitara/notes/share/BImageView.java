/*
 * ImageView that loads a picture from a local path or a URL. setURL records the requested URL and
 * looks in a static LRU memory cache keyed by the URL's MD5 hex. On a miss it shows the default
 * avatar and starts an AsyncTask. The task decodes local paths directly; for remote URLs it uses a
 * file named by the same hash in the external cache directory, downloading into it when the file
 * is missing or fails to decode. onPostExecute caches the result and displays it only if the URL
 * is still the current one, and every displayed bitmap passes through the optional transform
 * listener.
 */
package com.mitara.notes.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.CharsetUtils;
import com.mitara.notes.utils.DeviceUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class BImageView extends ImageView {

    private boolean roundCorners;
    private int cornerRadius;

    /**
     * Applies only to bitmaps decoded after the call; bitmaps already in the memory cache are
     * shown as they are.
     */
    public void setCorners(int radius) {
        roundCorners = true;
        cornerRadius = radius;
    }

    /***
     * Maximum bytes allowed for image cache
     */
    private static final int MAX_MEMORY_LIMIT = 1024 * 1024 * 5 / 4; // 1.25Mb

    /**
     * Static, so all instances share it. sizeOf returns bytes, so the limit is in bytes: a 100x100
     * ARGB_8888 bitmap takes 400 * 100 = 40,000 bytes, so 32 of them fit.
     */
    private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            MAX_MEMORY_LIMIT) {
        protected int sizeOfBitmap(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }
    };

    public static Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Both must be positive for decodeBitmap to use the sampled decode path.
     */
    private int reqWidth;
    private int reqHeight;
    private boolean recycleOnLoad;
    /**
     * Last URL given to setURL, or "" for an empty one. A finished task shows its bitmap only if
     * its URL equals this.
     */
    private String currentUrl = null;

    public interface OnImageBitmapListener {
        Bitmap transform(Bitmap bitmap);
    }

    private OnImageBitmapListener imageListener;

    public BImageView(Context context) {
        super(context);
    }

    public BImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private class ImageLoadTask extends AsyncTask<String, Object, Bitmap> {

        /**
         * Holds the application context, so a running task keeps no activity alive.
         */
        private Context context;
        private String imageUrl;
        private String cacheKey;

        public ImageLoadTask(Context context) {
            super();
            this.context = context.getApplicationContext();
        }

        private Bitmap decodeBitmap(String path) throws FileNotFoundException {
            System.currentTimeMillis();
            Bitmap bitmap;
            if (reqHeight > 0 && reqWidth > 0) {
                bitmap = decodeSampledFile(path, reqWidth, reqHeight);
            } else {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path),
                        ParcelFileDescriptor.MODE_READ_ONLY);
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                } finally {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap != null && roundCorners) {
                bitmap = toRoundedCorners(bitmap, cornerRadius);
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl = params[0];
            // The hash names both the disk cache file and the memory cache entry.
            cacheKey = md5(imageUrl);
            Bitmap bitmap = null;
            // A leading "/" means an absolute local file. Such files skip the disk cache, and any
            // error, including OutOfMemoryError, yields null.
            if (imageUrl.startsWith("/")) {
                try {
                    return decodeBitmap(imageUrl);
                } catch (Exception e) {
                    System.out.println(e);
                    return bitmap;
                } catch (OutOfMemoryError e) {
                    System.out.println(e);
                    return bitmap;
                }
            }
            OutputStream os = null;
            File cacheFile = null;
            try {
                cacheFile = new File(DeviceUtils2.getExternalCache(context.getApplicationContext()),
                        cacheKey);
                // An existing cache file is used first. If it decodes to null, the code falls
                // through and downloads again over it.
                if (cacheFile.exists()) {
                    bitmap = decodeBitmap(cacheFile.getAbsolutePath());
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                URL aURL = new URL(imageUrl);
                // FileOutputStream truncates any earlier, undecodable file of the same name.
                os = new FileOutputStream(cacheFile);
                copyStreamBuffered((InputStream) aURL.getContent(), os);
            } catch (Exception e) {
                System.out.println(e);
            } catch (OutOfMemoryError e) {
                System.out.println(e);
            } finally {
                closeQuietly(null, os);
            }

            // Decodes whatever the download left on disk. A failed or partial download gives null,
            // and errors here are swallowed.
            if (cacheFile != null && cacheFile.exists()) {
                try {
                    bitmap = decodeBitmap(cacheFile.getAbsolutePath());
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                if (recycleOnLoad) {
                    result.recycle();
                } else {
                    cacheBitmap(cacheKey, result);
                    // Prevents a slow earlier request from overwriting the image of a recycled
                    // view that now shows another URL.
                    if (imageUrl.equals(currentUrl)) {
                        BImageView.this.setImageBitmap(result);
                    }
                }
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Bitmap bitmap = bm;
        if (imageListener != null) {
            bitmap = imageListener.transform(bm);
        }
        super.setImageBitmap(bitmap);
    }

    public void setOnImageBitmapListener(OnImageBitmapListener listener) {
        imageListener = listener;
    }

    /**
     * Uses the ratio of the shorter side, so both sides stay at least the requested size: a
     * 1000x600 image with a 100x100 request gives round(600/100) = 6, giving 166x100. Rounding can
     * give 0, for example 1000x40 gives round(0.4) = 0, and BitmapFactory treats values below 1 as
     * 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    private static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. The second pass
        // decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path),
                ParcelFileDescriptor.MODE_READ_ONLY);
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
        try {
            pfd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static final FileDescriptor openFileDescriptor(String path)
            throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(new File(path),
                ParcelFileDescriptor.MODE_READ_ONLY);
        return parcelFileDescriptor.getFileDescriptor();
    }

    /**
     * Draws an opaque rounded rectangle, then draws the source with SRC_IN, which keeps source
     * pixels only where the mask has alpha, so the corners become transparent. Only the paint's
     * alpha matters. The output is a new ARGB_8888 bitmap of the same size.
     */
    public static final Bitmap toRoundedCorners(Bitmap bitmap, int radius) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPix = radius;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPix, roundPix, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }

    /**
     * Returns 32 lowercase hex characters. `& 0xFF` stops negative bytes from sign-extending: byte
     * -1 gives "ff", and byte 0x0A gives "a", padded to "0a". Any exception yields null.
     */
    public static String md5(String url) {
        byte[] data = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            data = digest.digest(CharsetUtils.stringToBytes(url));
            StringBuilder builder = new StringBuilder();
            for (byte b : data) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    builder.append("0" + hex);
                } else {
                    builder.append(hex);
                }
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Either argument may be null. The output is closed first, and close errors are ignored.
     */
    public static void closeQuietly(InputStream is, OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the first bitmap stored for a key; the lookup also marks that entry as recently used.
     */
    private void cacheBitmap(String filename, Bitmap bitmap) {
        if (getCachedBitmap(filename) == null) {
            memoryCache.put(filename, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String filename) {
        return memoryCache.get(filename);
    }

    /**
     * Copies in 81,920-byte chunks until end of stream, then flushes. Neither stream is closed.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[1024 * 80];
        int count;
        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
        }
        os.flush();
    }

    /**
     * The final flush in copyStream pushes the 8 KB output buffer through to `os`.
     */
    public static void copyStreamBuffered(InputStream is, OutputStream os) throws IOException {
        InputStream bis = new BufferedInputStream(is, 8192);
        OutputStream bos = new BufferedOutputStream(os, 8192);
        copyStream(bis, bos);
    }

    /**
     * An empty or null URL shows the default avatar and sets currentUrl to "", so no pending task
     * will display its result. A cache hit is shown at once; each miss starts a new task, even for
     * a URL already loading.
     */
    public void setURL(String url) {
        if (TextUtils.isEmpty(url)) {
            this.currentUrl = "";
            setImageResource(R.drawable.sinaweibo_avatar);
            return;
        }
        this.currentUrl = url;
        String md5 = md5(url);
        Bitmap bitmap = getCachedBitmap(md5);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.sinaweibo_avatar);
            new ImageLoadTask(getContext().getApplicationContext()).execute(url);
        }
    }
}

/*
 * Blurs a bitmap by drawing it into a much smaller ARGB_8888 bitmap, then passing that copy to the
 * native GL2JNILib.gaussianBlur with a fixed strength of 25 both ways; the small blurred copy is
 * returned and the input is only read.
 */
package com.mitara.notes.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.android.gl2jni.GL2JNILib;

public class BitmapBlurUtils {

    public static Bitmap blurBitmap(Bitmap bitmap, int radius){

        // Draw the bitmap into a smaller one, then blur that
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bluriness = 25;
        int scale = 8;
        int scaleWidth = width / scale;
        // The height terms cancel, so scaleHeight is radius / 8 truncated; radius 80 gives 10.
        // Widths under 8 or heights that truncate to 0 fall back to the full size.
        int scaleHeight = (int) ((float) height / scale / ((float) height / radius));
        if (scaleWidth == 0) {
            scaleWidth = width;
        }
        if (scaleHeight == 0) {
            scaleHeight = height;
        }
        Bitmap blurredBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurredBitmap);
        // 缩小绘制
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect srcRect = new Rect(0, 0, width, height);
        Rect outRect = new Rect(0, 0, scaleWidth, scaleHeight);
        canvas.drawBitmap(bitmap, srcRect, outRect, paint);
        // 高斯模糊
        GL2JNILib.gaussianBlur(blurredBitmap, bluriness, bluriness);
        return blurredBitmap;

    }
}

package com.android.gl2jni;

import android.graphics.Bitmap;

/**
 * Stand-in for the OS's native GL blur library (libgl2jni, no public artifact): blurs the bitmap
 * in place with a horizontal and a vertical box pass of the given radii.
 */
public final class GL2JNILib {
    public static void gaussianBlur(Bitmap bitmap, int radiusX, int radiusY) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        pass(px, w, h, radiusX, 1, w);
        pass(px, h, w, radiusY, w, 1);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    // averages each run of len pixels (step apart) over a window of 2r+1; lines start stride apart
    private static void pass(int[] px, int len, int lines, int r, int step, int stride) {
        int[] out = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = px[base + k * step];
                    a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                out[i] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
            for (int i = 0; i < len; i++) {
                px[base + i * step] = out[i];
            }
        }
    }
}

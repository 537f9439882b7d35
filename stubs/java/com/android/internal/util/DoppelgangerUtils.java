// Stand-in for the vendor OS class com.android.internal.util.DoppelgangerUtils ("app twin"
// badges), which SDK 35 lacks. This host has no twin apps, so icons stay as they are. Only the
// members the tree calls.
package com.android.internal.util;

import android.graphics.Bitmap;

public class DoppelgangerUtils {
    public static Bitmap getDoppelgangerBitmap(Bitmap bitmap) {
        return bitmap;
    }
}

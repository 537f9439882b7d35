/*
 * Decodes an image file into a Bitmap, and writes a Bitmap to a file as JPEG, lowering the quality
 * until the encoded size fits a cap.
 */
package com.mitara.notes.share.webpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Uses default decode options, so the image is loaded at full size; BitmapFactory returns null
     * when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(path, opts);
    }

    public static void compressToFile(Bitmap bitmap, File output) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 80 and drops by 20 on each pass, so the attempts run 80, then 60, then
        // 40.
        int baseQuality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, baseQuality, baos);
        // Lower the JPEG quality until the encoded data fits in 2000 KB
        while (baos.toByteArray().length > 2000 * 1024) {
            baos.reset();
            baseQuality = baseQuality - 20;
            bitmap.compress(Bitmap.CompressFormat.JPEG, baseQuality, baos);
        }

        FileOutputStream outStream;
        // Write failures are only printed, so the caller gets no signal that the output file is
        // missing or incomplete.
        try {
            outStream = new FileOutputStream(output);
            outStream.write(baos.toByteArray());
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

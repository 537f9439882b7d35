/*
 * Reads text from a content or file Uri, a file path or a stream, keeping at most about 30K
 * characters. Uri reads go by scheme to readUri or readFile. readFile first picks a charset from
 * the file's first two bytes through detectCharset. Each of readFile and readUri closes the stream
 * it opened after readText drains it. Failures are logged and become null, while readText returns
 * whatever it read before an IOException.
 */
package com.mitara.notes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.FileUriUtils;

public class TextFileUtils {
    /**
     * Any other scheme, or a null scheme, gives null.
     */
    public static String readText(Context context, Uri uri) {
        final String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return readUri(context, uri);
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return readFile(Uri.decode(FileUriUtils.getPathFromUri(context, uri)));
        }
        return null;
    }

    public static String readText(InputStream inputStream) {
        return readText(inputStream, "UTF-8");
    }

    public static String readText(InputStream inputStream, String charEncode) {
        // A null stream gives null rather than an empty string; the stream is never closed here,
        // which is left to the caller.
        if (inputStream == null) {
            return null;
        }
        StringBuilder htmlPiece = new StringBuilder();
        char[] buffer = new char[1024];
        InputStreamReader inputStreamReader;
        try {
            inputStreamReader = new InputStreamReader(inputStream, charEncode);
            // offset counts characters, not bytes, and is checked before each read of up to 1024
            // characters. With full reads the loop stops after 30 reads at 30720 characters, and a
            // short read can leave the total up to 1023 characters above that.
            int offset = 0;
            // 超出最大限制则丢弃
            while (offset < 30 * 1024) {
                int size = inputStreamReader.read(buffer);
                // A value of -1 marks end of stream.
                if (size <= 0) {
                    break;
                }
                htmlPiece.append(buffer, 0, size);
                offset += size;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return htmlPiece.toString();
    }

    /**
     * A null or empty path gives null without opening anything. detectCharset opens its own
     * stream, so this one still starts at the first byte.
     */
    public static String readFile(String path) {
        String text = null;
        FileInputStream ifs = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                ifs = new FileInputStream(path);
                text = readText(ifs, detectCharset(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ifs != null) {
                try {
                    ifs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * A null uri gives null; any failure while opening or reading is caught, and text stays null.
     */
    public static String readUri(Context context, Uri uri) {
        String text = null;
        InputStream inputStream = null;
        try {
            if (uri != null) {
            	inputStream = context.getContentResolver().
						openInputStream(uri);
                text = readText(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * Throws if the file cannot be opened, and readFile catches that.
     */
    private static String detectCharset(final String path) throws Exception {
        String charset;
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(path));
        // On a file shorter than two bytes read() returns -1, so the sum matches no case and UTF-8
        // is used.
        int first3Bytes = (input.read() << 8) + input.read();
        input.close();
        switch (first3Bytes) {
            case 0xEFBB:
                charset = "UTF-8";
                break;
            case 0xfffe:
                charset = "Unicode";
                break;
            case 0xfeff:
                charset = "UTF-16BE";
                break;
            default:
                // Any file without a recognised byte-order mark is decoded as UTF-8.
                charset = "UTF-8";
        }
        return charset;
    }
}

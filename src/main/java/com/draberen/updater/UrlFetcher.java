/*
 * Opens a URL as a stream with a few retries and reads it fully into a string. Failures become
 * null instead of exceptions, so callers test for null.
 */
package com.draberen.updater;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class UrlFetcher {

    /**
     * Makes up to three immediate attempts with no delay between them; an empty URL returns null
     * without trying.
     */
    public InputStream openWithRetry(String url) {
        if (!TextUtils.isEmpty(url)) {
            InputStream inputStream = null;
            for (int i = 0; i < 3; i++) {
                inputStream = openStream2(url);
                if (inputStream != null) {
                    break;
                }
            }
            return inputStream;
        }
        return null;
    }

    /**
     * A malformed URL and an IO error both print a stack trace and return null.
     */
    public InputStream openStream2(String urlStr) {
        InputStream inputStream;
        try {
            URL url = new URL(urlStr);
            inputStream = url.openStream();
        } catch (Exception e) {
            inputStream = null;
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Reads in 10 KB chunks until read reports the end; the caller still owns the stream and must
     * close it.
     */
    public static String readString(InputStream is, String encoding) throws Exception {
        if (is == null) {
            return null;
        }

        StringBuffer out = new StringBuffer();
        InputStreamReader reder = new InputStreamReader(is, encoding);
        char[] b = new char[1024 * 10];
        int n;
        while ((n = reder.read(b)) > 0) {
            out.append(b, 0, n);
        }

        return out.toString();
    }

    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}

/*
 * Downloads the body of a URL as UTF-8 text, retrying the connection a few times. It returns null
 * when no stream could be opened.
 */
package com.draberen.moreapps;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class RemoteTextFetcher{
    /**
     * Makes up to three attempts to open the stream and stops at the first that succeeds. An empty
     * or null URL skips the attempts, and all failures end with a null result.
     */
    public String fetchText(String urlStr) {
        InputStream in = null;
        if (!TextUtils.isEmpty(urlStr)) {
            for (int i = 0; i < 3; i++) {
                in = openUrlStream(urlStr);
                if (in != null) {
                    break;
                }
            }
        }
        return readStreamToString(in);
    }

    /**
     * Any failure, such as a malformed URL or a network error, is printed and turned into a null
     * return, which is the only failure signal fetchText sees.
     */
    public InputStream openUrlStream(String urlStr) {
        InputStream in = null;
        try {
            URL url = new URL(urlStr);
            in = url.openStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Reads 1024 chars at a time. If reading fails partway, the text read so far is still
     * returned, and an empty stream gives an empty string. The stream is always closed here, so
     * callers must not reuse it.
     */
    private String readStreamToString(InputStream in) {
        if (in == null) {
            return null;
        }
        char[] buffer = new char[1024];
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int length = -1;
            while ((length = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, length);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

}

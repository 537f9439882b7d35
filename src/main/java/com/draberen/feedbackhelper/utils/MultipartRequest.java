/*
 * Builds a multipart/form-data body for Volley from two maps that subclasses supply. Text fields
 * go first, then each file streamed in whole, then a closing boundary. getBodyContentType
 * advertises the same fixed boundary that the body uses, so the two must stay in step. The
 * response body is decoded as UTF-8 text with cache headers taken from the response and handed to
 * the listener.
 */
package com.draberen.feedbackhelper.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A multipart/form-data request: the files of getFiles() and the fields of getTexts(). */
public abstract class MultipartRequest extends Request<String> {
    private static final String BOUNDARY = "----NotesFeedbackBoundary";
    private final Response.Listener<String> listener;

    public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public abstract Map<String, File> getFiles();

    public abstract Map<String, String> getTexts();

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        // The whole body is held in memory, so its size is every file plus the part headers.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // getTexts and getFiles are each called twice here, so subclasses should return the
            // same map on every call.
            if (getTexts() != null) {
                for (Map.Entry<String, String> e : getTexts().entrySet()) {
                    // A text part is a boundary line, a Content-Disposition with the key as name,
                    // a blank line, the value and a CRLF; keys and values are UTF-8 encoded and
                    // not escaped.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            if (getFiles() != null) {
                for (Map.Entry<String, File> e : getFiles().entrySet()) {
                    // A file part uses the key as field name and the file's own name as filename,
                    // and its type is always application/octet-stream.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(e.getValue())) {
                        byte[] buf = new byte[8192];
                        // Copies in 8192-byte chunks until read returns no more bytes.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    // This CRLF ends the file data before the next boundary line.
                    write(out, "\r\n");
                }
            }
            // Multipart syntax requires the two trailing dashes on the closing boundary.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // If any file cannot be read, the whole body becomes null rather than a partial
            // upload.
            return null;
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is read as UTF-8 whatever charset the server declares.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}

/*
 * Wraps an OkHttp RequestBody so the network stack can read its type, length and bytes through the
 * RequestBody3 interface; ServiceMethod.toOkHttp does the reverse.
 */
package com.bytedance.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;
import okio.BufferedSink;
import unnamed.RequestBody3;

/**
 * Presents an okhttp3 request body as the stack's {@link RequestBody3}.
 */
public final class RequestBodyConverter {
    private RequestBodyConverter() {
    }

    public static RequestBody3 convert(final RequestBody body) {
        if (body == null) return null;
        return new RequestBody3() {
            @Override
            public String contentType() {
                MediaType type = body.contentType();
                return type == null ? null : type.toString();
            }

            @Override
            public long length() {
                // -1 stands for an unknown length, matching OkHttp's own convention; a failing
                // length lookup reports the same value.
                try {
                    return body.contentLength();
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The flush pushes Okio's buffered bytes into out. The sink is not closed, so the
                // caller's stream stays open.
                BufferedSink sink = Okio.buffer(Okio.sink(out));
                body.writeTo(sink);
                sink.flush();
            }
        };
    }
}

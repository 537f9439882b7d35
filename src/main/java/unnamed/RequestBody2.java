/*
 * Keeps a whole body as one byte array and exposes it both for writing a request and for reading a
 * response.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body held in memory; serves both as a request body and as a buffered response body.
 */
public class RequestBody2 implements RequestBody3, ResponseBody {
    private final String contentType;
    private final byte[] bytes;

    public RequestBody2(String contentType, byte[] bytes) {
        if (bytes == null) throw new NullPointerException("bytes");
        // A null type becomes "application/unknown", so contentType never returns null.
        this.contentType = contentType == null ? "application/unknown" : contentType;
        this.bytes = bytes;
    }

    public byte[] bytes() {
        // Returns the same array the body holds; changing it changes what is sent.
        return bytes;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }

    @Override
    public InputStream byteStream() {
        // Each call gives a new stream from the start, so the body can be read more than once.
        return new ByteArrayInputStream(bytes);
    }
}

/*
 * Streams a file as a request body. The length and the bytes are read from the file each time
 * those methods are called, not at construction.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A multipart part whose content is read from a file when the request is written. */
public class FilePart implements RequestBody3 {
    private final String contentType;
    private final File file;

    public FilePart(String contentType, File file) {
        if (file == null) throw new NullPointerException("file");
        // A null content type falls back to the generic binary type.
        this.contentType = contentType == null ? "application/octet-stream" : contentType;
        this.file = file;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // try-with-resources closes the file even when a write fails; the caller's output stream
        // is left open.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }
}

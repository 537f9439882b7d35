/*
 * Describes a request body to the network stack; writeTo puts the body's bytes on the given
 * stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: its content type, its length (-1 when not known) and how to write it.
 */
public interface RequestBody3 {
    String contentType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}

/*
 * Read side of a body; RequestBody2 implements it over bytes in memory and hands out a fresh
 * stream per call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response body as the network stack hands it over: its content type, its length (-1 when not
 * known) and its bytes as a stream the reader closes.
 */
public interface ResponseBody {
    String contentType();

    long length();

    InputStream byteStream() throws IOException;
}

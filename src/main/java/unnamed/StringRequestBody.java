/*
 * Null text is sent as an empty body; the bytes are encoded once here under a fixed plain-text
 * UTF-8 content type.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/** A text request body (form field or raw body), UTF-8 encoded. */
public class StringRequestBody extends RequestBody2 {
    public StringRequestBody(String text) {
        super("text/plain; charset=UTF-8", (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }
}

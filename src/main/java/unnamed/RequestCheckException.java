/*
 * Extends IOException, so code that handles network failures also catches these refusals.
 */
package unnamed;

import java.io.IOException;

/** A request refused before it is sent (e.g. no network). */
public class RequestCheckException extends IOException {
    public RequestCheckException(String message) {
        super(message);
    }
}

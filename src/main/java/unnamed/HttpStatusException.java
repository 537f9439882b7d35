/*
 * An IOException that also carries the numeric status, so a handler catching IOException can still
 * read it through getStatusCode.
 */
package unnamed;

import java.io.IOException;

/**
 * A response whose status is not 2xx, raised by the network client when the request does not accept
 * error responses.
 */
public class HttpStatusException extends IOException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

package unnamed;

import java.io.IOException;

/**
 * IOException with request info
 */

public class RequestIOException extends IOException {

    private int statusCode;
    private RequestItem requestInfo;
    private String traceCode;

    public RequestIOException(Exception original, RequestItem requestInfo, String traceCode) {
        // Takes the message and cause of the original exception, not the original itself.
        super(original.getMessage(), original.getCause());
        this.requestInfo = requestInfo;
        this.traceCode = traceCode;
        // statusCode stays 0 unless the original is an HttpStatusException.
        if (original instanceof HttpStatusException) {
            this.statusCode = ((HttpStatusException) original).getStatusCode();
        }
    }

    /**
     * Get the request info at the time of the exception
     */
    public RequestItem getRequestInfo() {
        return requestInfo;
    }

    /**
     * The log kept in the request info
     */
    public String getRequestLog() { return requestInfo.contentType; }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTraceCode() {
        return traceCode;
    }
}

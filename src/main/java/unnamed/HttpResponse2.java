/*
 * Immutable holder of one reply, stored as given with no check on the code's range; callers read
 * the status through getCode and the text through getBody.
 */
package unnamed;

/**
 * An HTTP reply as the app hands it to the survey SDK: url, status code, message and body.
 */
public class HttpResponse2 {
    private final String url;
    private final int code;
    private final String message;
    private final String body;

    public HttpResponse2(String url, int code, String message, String body) {
        this.url = url;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}

/*
 * Carries a response body and status code; until they are set, the body is empty and the status is
 * -1.
 */
package unnamed;

public class ResponseHolder {
    private String body = "";
    private int statusCode = -1;

    public void setBody(String body) {
        this.body = body;
    }

    public void setStatusCode(int i) {
        this.statusCode = i;
    }

    public String getBody() {
        return this.body;
    }
}

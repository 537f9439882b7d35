/*
 * Immutable record of a received HTTP response: URL, status, reason phrase, headers and body, plus
 * one mutable tag for callers. The constructor validates its inputs and freezes the headers, and
 * the lookup methods search the headers by name, ignoring case.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HttpResponse3 {
    private final ResponseBody body;
    private final List<Header3> headers;
    private final String reason;
    private final int statusCode;
    private Object tag;
    private final String url;

    /**
     * Checks run in the order url, status, reason, headers, so the first bad argument decides the
     * exception message; body may be null.
     */
    public HttpResponse3(String url, int statusCode, String reason, List<Header3> headers, ResponseBody body) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        } else if (statusCode < 200) {
            throw new IllegalArgumentException("Invalid status code: " + statusCode);
        } else if (reason == null) {
            throw new IllegalArgumentException("reason == null");
        } else if (headers != null) {
            this.url = url;
            this.statusCode = statusCode;
            this.reason = reason;
            // Copying before wrapping means later changes to the caller's list do not show
            // through, and the stored list cannot be modified.
            this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
            this.body = body;
        } else {
            throw new IllegalArgumentException("headers == null");
        }
    }

    public String getUrl() {
        return this.url;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public List<Header3> getHeaders() {
        return this.headers;
    }

    /**
     * Returns the first header whose name matches case-insensitively, so "content-type" finds
     * "Content-Type"; a null name or no match gives null.
     */
    public Header3 getHeader(String name) {
        List<Header3> list;
        if (name != null && (list = this.headers) != null) {
            for (Header3 header3 : list) {
                if (name.equalsIgnoreCase(header3.getName())) {
                    return header3;
                }
            }
        }
        return null;
    }

    /**
     * Collects every case-insensitive match in header order, and returns null, not an empty list,
     * when the name is null or nothing matches.
     */
    public List<Header3> getHeaders(String name) {
        ArrayList<Header3> arrayList = null;
        if (!(name == null || this.headers == null)) {
            for (Header3 header3 : this.headers) {
                if (name.equalsIgnoreCase(header3.getName())) {
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                    }
                    arrayList.add(header3);
                }
            }
        }
        return arrayList;
    }

    public boolean isSuccessful() {
        return this.statusCode >= 200 && this.statusCode < 300;
    }

    public ResponseBody getBody() {
        return this.body;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }
}

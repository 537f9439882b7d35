/*
 * Holds an integer code, a header map and a byte body set by the constructor; the getters return
 * the stored references without copying.
 */
package com.bytedance.services.apm.api;

import java.util.Map;

public class ApmPayload {
    private byte[] body;

    private int code;

    private Map<String, String> headers;

    public ApmPayload(int code, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

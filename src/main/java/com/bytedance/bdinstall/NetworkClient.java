package com.bytedance.bdinstall;

import java.util.Map;

public interface NetworkClient {

    /**
     * Implementations throw on transport failures. sendBytes instead reports them as
     * ResponseException.
     */
    String post(String url, Map<String, String> params) throws Exception;

    String postBytesWithType(String url, byte[] data, String type) throws Exception;

    String postBytesWithHeaders(String url, byte[] postData, Map<String, String> headers)
            throws Exception;

    byte[] sendBytes(String url, byte[] postData, Map<String, String> headers)
            throws ResponseException;
}

/*
 * NetworkClient implementation in which every request method fails immediately instead of sending
 * anything. get throws an IOException, and both post overloads throw a ResponseCodeException with
 * code 0 and the message "not implemented". Callers therefore always take their error path when
 * this client is used.
 */
package com.bytedance.common.utility;

import android.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class StubHttpClient extends NetworkClient {

	@Override
	public String get(String urlStr, Map<String, String> headers, NetworkClient.ResponseCallback callback)
			throws Exception {
		throw new IOException("not implemented");
	}

	@Override
	public String post(String url, List<Pair<String, String>> params, Map<String, String> headers,
			NetworkClient.ResponseCallback callback) throws ResponseCodeException {
		throw new ResponseCodeException(0, "not implemented");
	}

	@Override
	public String post(String urlStr, byte[] bytes, Map<String, String> headers, NetworkClient.ResponseCallback callback)
			throws ResponseCodeException {
		throw new ResponseCodeException(0, "not implemented");
	}

}

/*
 * Checked exception carrying a numeric response code alongside its message, read back through
 * getResponseCode.
 */
package com.bytedance.common.utility;

public class ResponseCodeException extends Exception {
	
	public ResponseCodeException(int responseCode, String message) {
		super(message);
		
		mResponseCode = responseCode;
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
    private int mResponseCode;
}

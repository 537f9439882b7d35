/*
 * Converts strings to bytes and back with the platform default charset, which both directions must
 * share.
 */
package com.mitara.notes.utils;

import java.nio.charset.Charset;

public class CharsetUtils {

	public static String bytesToString(byte[] data) {
		return new String(data, Charset.defaultCharset());
	}

	public static byte[] stringToBytes(String data) {
		return data.getBytes(Charset.defaultCharset());
	}

}

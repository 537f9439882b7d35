/*
 * Null-tolerant string checks plus an encoding that XORs each UTF-8 byte with 5 and hex-encodes
 * the result.
 */
package com.bytedance.common.utility;

import android.text.TextUtils;

@Deprecated
public final class StringUtils {

    public static boolean isEmpty(String text) {
        return (text == null || text.length() == 0);
    }

    public static boolean equals(final String a, final String b) {
        // Null and empty strings count as equal, so equals(null, "") is true.
        return isEmpty(a) && isEmpty(b) || a != null && a.equals(b);
    }

    public static String xorHexEncode(String text) {
        String s;
        try {
            if (TextUtils.isEmpty(text)) return null;
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; ++i) {
                // For "A" (0x41), XOR with 5 gives 0x44, so the output is "44".
                bytes[i] ^= 5;
            }
            s = HashUtils.toHex(bytes, 0, bytes.length);
        } catch (Exception e) {
            // If encoding fails, the input text is returned unchanged.
            return text;
        }
        return s;
    }
}

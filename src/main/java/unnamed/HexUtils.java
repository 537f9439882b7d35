/*
 * Turns bytes into lowercase hexadecimal text, two characters per byte, and hashes bytes with MD5
 * into that form.
 */
package unnamed;

import java.security.MessageDigest;

public class HexUtils {
    /**
     * Filled with '0'–'9' then 'a'–'f', so index i is the digit for nibble i.
     */
    private final static char[] HEX_DIGITS = new char[16];
    static {
        for (int i = 0; i < 10; i++) {
            HEX_DIGITS[i] = (char)('0' + i);
        }
        for (int i = 10; i < 16; i++) {
            HEX_DIGITS[i] = (char)('a' + i - 10);
        }
    }
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }

        return toHex(bytes, 0, bytes.length);
    }

    public static String toHex(final byte[] bytes, final int start, final int length) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }

        if (start < 0 || start + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        final int n = length * 2;
        final char[] chars = new char[n];
        int i = 0;
        int loop = length;
        while (loop-- > 0) {
            // Masking to 0..255 keeps negative bytes in range: byte -1 becomes 255 and prints
            // "ff".
            int a = bytes[start + i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[(a) >> 4];
            chars[i * 2 + 1] = HEX_DIGITS[a & 0x0F];
            i++;
        }
        return new String(chars, 0, n);
    }

    /**
     * Null or empty input, or a failure to get the MD5 digest, returns null rather than a hash.
     */
    public static String md5Hex(byte[] bytes) {
        try {
            if (bytes != null && bytes.length != 0) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(bytes);
                byte[] md5 = md.digest();
                return toHex(md5);
            }
        } catch (Exception e) {
        }
        return null;
    }
}

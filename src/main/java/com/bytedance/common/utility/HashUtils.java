/*
 * Converts byte arrays into lowercase hex strings, two characters per byte, and computes MD5
 * digests of byte arrays or whole files. The digests are hex-encoded through toHex. The digest
 * methods return null on any failure instead of throwing.
 */
package com.bytedance.common.utility;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

@Deprecated
public final class HashUtils {

    static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f' };

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        return toHex(bytes, 0, bytes.length);
    }

    public static String toHex(byte[] bytes, int offset, int len) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        // Negative offsets and ranges running past the array end are rejected before any character
        // is written.
        if (offset < 0 || offset + len > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        char[] result = new char[len * 2];
        int index = 0;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF makes the byte unsigned. For byte -91, val is 165, so 165 >> 4 =
            // 10 gives 'a' and 165 & 0xF = 5 gives '5', producing "a5".
            int val = bytes[i + offset] & 0xFF;
            result[index++] = HEX_DIGITS[val >> 4];
            result[index++] = HEX_DIGITS[val & 0xF];
        }
        return new String(result, 0, len * 2);
    }

    public static String md5File(File path) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            if (null == md5) {
                return null;
            }

            FileInputStream inputStream = new FileInputStream(path);
            byte[] data = new byte[8192];

            int read = 0;

            // Reads the file in chunks of up to 8192 bytes and feeds only the bytes actually read
            // into the digest, stopping once read returns -1 at end of file.
            while ((read = inputStream.read(data, 0, 8192)) > 0) {
                md5.update(data, 0, read);
            }

            inputStream.close();

            byte[] hash = md5.digest();
            return toHex(hash);

        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, is swallowed and reported as
            // null.
            return null;
        }
    }

    public static String md5(byte[] bytes) {
        try {
            // Null or empty input yields null rather than the digest of zero bytes.
            if (bytes == null || bytes.length == 0) {
                return null;
            }

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Hashes the app PIN and keeps it under a single key in private SharedPreferences. savePassword
 * and checkPassword both go through hashPassword. That method prepends a fixed prefix, passes the
 * result to sha1Hex (SHA-1 over UTF-8 bytes, reduced by dynamicTruncate to a decimal integer
 * string), and returns the MD5 of that string as lowercase hex. saveRawValue stores a value as
 * given, which callers use to clear or restore the stored hash.
 */
package com.draberen.encryption;

import android.content.Context;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// 密码处理类
public class PasswordManager
{
    public static final Charset utf8Charset = Charset
            .forName("UTF-8");

    public static final Charset asciiCharset = Charset
            .forName("US-ASCII");


    private static byte[] toBytes(Charset charset, String value) {
        if (null == value) {
            return null;
        }
        // The encoded length is buf.limit(), so the array holds exactly the encoded bytes; a null
        // value yields null.
        ByteBuffer buf = charset.encode(CharBuffer.wrap(value));
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        return data;
    }

    public static byte[] toUtf8Bytes(String value) {
        return toBytes(utf8Charset, value);
    }

    public static String sha1Hex(final String value) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        digest.update(toUtf8Bytes(value));
        // The result is the decimal text of a non-negative int, e.g. "1234567", rather than a hex
        // digest.
        return Integer.toString(dynamicTruncate(digest.digest()));
    }

    public static boolean checkPassword(Context context, String input) {
        // An empty input hashes to "", which equals the default returned when nothing is stored.
        return hashPassword(input).equals(loadStoredPassword(context));
    }

    public static void savePassword(Context context, String password) {
        String digest = hashPassword(password);
        saveRawValue(context, digest);
    }

    public static String loadStoredPassword(Context context) {
        return context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE)
                .getString("prefs_key_app_password", "");
    }

    public static void saveRawValue(Context context, String value) {
        // commit() writes synchronously, so the value is on disk before the caller continues; its
        // boolean result is ignored.
        context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE)
                .edit().putString("prefs_key_app_password", value).commit();
    }

    public static String hashPassword(String srcPassword) {
        if (TextUtils.isEmpty(srcPassword)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("app_lock_encrypt_prefix");
        sb.append(srcPassword);
        String sha = sha1Hex(sb.toString());
        return digest(sha, "MD5");
    }

    public static String digest(String srcString, String algorithm) {
        // If the algorithm is unavailable, the input string is returned unchanged.
        String desString = srcString;
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(algorithm);
            digest.reset();
            digest.update(srcString.getBytes());
            byte[] buffer = digest.digest();
            desString = toHex(buffer);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return desString;
    }

    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Single-digit bytes get a leading zero, e.g. 0x0a becomes "0a", so MD5's 16 bytes
            // always give 32 characters.
            if (Integer.toHexString(0xFF & buffer[i]).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & buffer[i]));
            } else {
                sb.append(Integer.toHexString(0xFF & buffer[i]));
            }
        }
        return sb.toString();
    }

    // Dynamic truncation of a 20-byte SHA-1 digest to a positive 31-bit value.
    static int dynamicTruncate(byte[] value) {
        // The low four bits of the last byte give an offset from 0 to 15, so offset + 3 is at most
        // 18 and stays inside the 20 bytes.
        int offset = value[19] & 0xf;

        // Masking the first byte with 0x7f clears the sign bit, so the result lies in 0 to
        // 0x7FFFFFFF.
        int result = (value[offset] & 0x7f) << 24
                | (value[offset + 1] & 0xff) << 16 | (value[offset + 2] & 0xff) << 8
                | (value[offset + 3] & 0xff);

        return result;
    }
}

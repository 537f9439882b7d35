/*
 * Decrypts AES-CBC data that has no padding into a string, and turns Base64 text into bytes.
 * decrypt uses keyBytes both as the key and as the IV, and an IV must be 16 bytes, so any other
 * key length fails in init and ends in the catch. Every failure prints its stack trace and returns
 * null.
 */
package unnamed;

import android.util.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static final Base64Decoder decoder = new Base64Decoder();

    public static String decrypt(byte[] keyBytes, byte[] cipherBytes) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            Key secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            AlgorithmParameterSpec parameterSpec = new IvParameterSpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, parameterSpec);
            // With NoPadding the input length must be a multiple of 16, or doFinal throws and null
            // is returned; any padding bytes in the plaintext stay in the string.
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            // Bytes are decoded with the platform default charset.
            return new String(plainBytes);
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    public static class Base64Decoder {
        public static byte[] decode(String cipherText) {
            // The array is sized from the text before any reading, and on an exception its unread
            // tail stays zero.
            byte[] plainBytes = new byte[decodedLength(cipherText)];
            try {
                Base64InputStream base64InputStream = new Base64InputStream(new ByteArrayInputStream(cipherText.getBytes()), 0);
                int offset = 0;
                int count;
                // read may return fewer bytes than requested, so the loop continues until the
                // array is full or the stream ends; flag 0 is the default Base64 mode.
                while (offset < plainBytes.length
                        && (count = base64InputStream.read(plainBytes, offset, plainBytes.length - offset)) > 0) {
                    offset += count;
                }
                base64InputStream.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return plainBytes;
        }

        private static int decodedLength(String cipherText) {
            // Each 4 characters give 3 bytes, less one per character from the first '=' on. For
            // example "QUI=" gives 3 - 1 = 2 and "QQ==" gives 3 - 2 = 1; line breaks in the text
            // make the estimate larger, leaving zero bytes at the end.
            int len = (cipherText.length() / 4) * 3;
            int eqIndex = cipherText.indexOf('=');
            if (eqIndex != -1) {
                len -= cipherText.length() - eqIndex;
            }
            return len;
        }
    }
}

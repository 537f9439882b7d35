/*
 * Encrypts a string with AES under a key whose text is decoded from an embedded Base64 literal,
 * and returns uppercase hex or null on any failure. Above API 23 encryptFixedIv builds 16 key
 * bytes with Sha1Prng2.generateBytes and runs AES/CBC/PKCS5Padding with a 16-byte zero IV. On API
 * 23 and below, encryptSeeded seeds a SHA1PRNG from the "Crypto" provider to make a 128-bit key
 * and uses the provider's default AES transformation. The two paths produce different ciphertext
 * for the same input.
 */
package unnamed;

import android.os.Build;
import android.util.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    public static String encrypt(String data) {
        String result = null;
        try {
            // Every exception, including the unchecked one thrown by cipher, is caught here and
            // turns into a null result.
            result = AesCipher.encryptString(Base64Util.decodeBase64("U01BUlRJU0FOV0lMTEZPVU5EWU9VJCNAIyRAISMjQCEhQEBAIQ=="), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class AesCipher {
        public static String encryptString(String key, String data) throws Exception {
            return Build.VERSION.SDK_INT > 23 ? encryptFixedIv(key, data) : encryptSeeded(key, data);
        }

        private static SecretKey deriveKey(String key, int len) {
            byte[] ptBytes = key.getBytes(StandardCharsets.UTF_8);
            // The key text is encoded as UTF-8 and passed to Sha1Prng2.generateBytes together with
            // the requested length (16 at the only call).
            byte[] keyBytes = Sha1Prng2.generateBytes(ptBytes, len);
            return new SecretKeySpec(keyBytes, "AES");
        }

        private static void appendHex(StringBuffer sb, byte b) {
            // Masking with 15 undoes sign extension. For example, byte -1 (0xFF) shifts to -1,
            // masks to 15 and writes "FF"; 0x0A writes "0A".
            sb.append("0123456789ABCDEF".charAt((b >> 4) & 15));
            sb.append("0123456789ABCDEF".charAt(b & 15));
        }

        private static byte[] zeroIv() {
            return new byte[16];
        }

        /**
         * The generator is seeded before its first use, so the same seed always yields the same
         * 128-bit key. Where the "Crypto" provider is not installed, getInstance throws and
         * encrypt returns null.
         */
        private static byte[] generateKey(byte[] bytes) throws Exception {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(bytes);
            keyGenerator.init(128, sr);
            SecretKey key = keyGenerator.generateKey();
            return key.getEncoded();
        }

        private static byte[] cipher(byte[] ptBytes, SecretKey key, byte[] ivBytes, boolean boolean1) {
            try {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // boolean1 chooses the mode, true for encrypt. Checked crypto failures are
                // rethrown as RuntimeException.
                aes.init(boolean1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
                return aes.doFinal(ptBytes);
            } catch (GeneralSecurityException e) {
                throw new RuntimeException("This is unconceivable!", e);
            }
        }

        private static byte[] encryptRaw(byte[] bytes, byte[] bytes2) throws Exception {
            SecretKeySpec keySpec = new SecretKeySpec(bytes, "AES");
            // With no mode given, "AES" takes the provider's default mode and padding, and no IV
            // is passed.
            Cipher aes = Cipher.getInstance("AES");
            aes.init(Cipher.ENCRYPT_MODE, keySpec);
            return aes.doFinal(bytes2);
        }

        private static byte[] encryptBytes(byte[] bytes, byte[] bytes2, SecretKey key) {
            // The argument order is data, IV, key, and the IV is passed in cipher's third
            // position.
            return AesCipher.cipher(bytes, key, bytes2, true);
        }

        public static String encryptSeeded(String hexSeedKey, String data) throws Exception {
            byte[] seed = hexSeedKey.getBytes(StandardCharsets.UTF_8);
            byte[] key = AesCipher.generateKey(seed);
            byte[] dd = data.getBytes(StandardCharsets.UTF_8);
            byte[] result = AesCipher.encryptRaw(key, dd);
            return AesCipher.toHex(result);
        }

        private static String toHex(byte[] bytes) {
            if (bytes == null) return "";
            // Null input gives an empty string; otherwise each byte becomes two characters, so the
            // capacity is twice the byte count.
            StringBuffer buffer = new StringBuffer(2 * bytes.length);
            for (int i = 0; i < bytes.length; ++i) {
                AesCipher.appendHex(buffer, bytes[i]);
            }
            return buffer.toString();
        }

        public static String encryptFixedIv(String key, String txt) throws Exception {
            byte[] ivBytes = AesCipher.zeroIv();
            SecretKey secretKey = AesCipher.deriveKey(key, 16);
            byte[] encrypted = AesCipher.encryptBytes(txt.getBytes(StandardCharsets.UTF_8), ivBytes, secretKey);
            return AesCipher.toHex(encrypted);
        }
    }

    private static class Base64Util {
        private static String decodeBase64(String cipherText) {
            // This uses the same size estimate as AesDecryptor's decoder: 3 bytes per 4
            // characters, minus the characters from the first '=' on.
            byte[] plainBytes = new byte[decodedLength(cipherText)];
            try {
                Base64InputStream base64InputStream = new Base64InputStream(new ByteArrayInputStream(cipherText.getBytes(StandardCharsets.UTF_8)), 0);
                // A single read fills as much as the stream returns, so any unread bytes stay zero
                // before the UTF-8 decoding.
                int len = base64InputStream.read(plainBytes);
                if (len <= 0)
                CometLogger.log("SecurityUtil", "decode read count " + len);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return new String(plainBytes, StandardCharsets.UTF_8);
        }

        private static int decodedLength(String cipherText) {
            int len = (cipherText.length() / 4) * 3;
            int eqIndex = cipherText.indexOf('=');
            if (eqIndex != -1) {
                len -= cipherText.length() - eqIndex;
            }
            return len;
        }
    }
}

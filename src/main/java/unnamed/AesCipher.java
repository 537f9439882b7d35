/*
 * Encrypts and decrypts strings with AES under a fixed key stored as Base64 text, and writes
 * ciphertext as uppercase hex. The public encrypt and decrypt decode that key through Base64Helper
 * and pass it to CryptoImpl, which chooses a scheme by API level. Above 23 it derives a 16-byte
 * key with Sha1Prng2 and uses CBC with an all-zero IV. At 23 and below it derives the key from a
 * seeded SHA1PRNG and uses the provider's default AES transformation. Both directions choose the
 * branch the same way, so text is read back through the matching steps.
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

public class AesCipher {
    /**
     * Every failure is swallowed and leaves the result null, including malformed hex and a padding
     * failure, so callers must treat null as unreadable input.
     */
    public static String decrypt(String encrypted) {
        String result = null;
        try {
            String key = Base64Helper.base64Decode("U01BUlRJU0FOV0lMTEZPVU5EWU9VJCNAIyRAISMjQCEhQEBAIQ==");
            result = CryptoImpl.decrypt(key, encrypted);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike decrypt, this prints the failure before returning null; a null plain throws inside
     * getBytes and also ends in null.
     */
    public static String encrypt(String plain) {
        String result = null;
        try {
            String key = Base64Helper.base64Decode("U01BUlRJU0FOV0lMTEZPVU5EWU9VJCNAIyRAISMjQCEhQEBAIQ==");
            result = CryptoImpl.encrypt(key, plain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class Base64Helper {
        /**
         * Sizes the array from the text length and its padding, then fills it in a single read. A
         * read count of zero or less is only logged, not raised.
         */
        private static String base64Decode(String S) {
            byte[] result = new byte[decodedLength(S)];
            try {
                // Flag 0 is the default Base64 mode, so the standard alphabet is expected.
                Base64InputStream bin = new Base64InputStream(new ByteArrayInputStream(S.getBytes(StandardCharsets.UTF_8)), 0);
                int bytes = bin.read(result);
                if (bytes <= 0) {
                    SyncUtils.log("SecurityUtil", "decode read count " + bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new String(result, StandardCharsets.UTF_8);
        }

        private static int decodedLength(String S) {
            // Every 4 characters carry 3 bytes, less one byte for each character from the first
            // '=' onward: an 8-character input ending in "==" gives 8/4*3 - 2 = 4.
            int count = S.length() / 4 * 3;
            int p = S.indexOf('=');
            return p != -1 ? count - (S.length() - p) : count;
        }
    }

    private static class CryptoImpl {
        public static String encrypt(String keys, String plain) throws Exception {
            // VERSION_CODES.M is API 23, so devices on 24 and later take the Sha1Prng2 and CBC
            // path.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    ? encryptWithIv(keys, plain)
                    : encryptToHex(keys, plain);
        }

        /**
         * Seeds Sha1Prng2 with the secret's UTF-8 bytes and keeps the first length bytes; length
         * 16 gives an AES-128 key, and the same secret always gives the same key.
         */
        private static SecretKey deriveKey(String secret, int length) {
            byte[] secretBytes = secret.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = Sha1Prng2.generateBytes(secretBytes, length);
            return new SecretKeySpec(keyBytes, "AES");
        }

        private static void appendHex(StringBuffer sb, byte b) {
            // The shift sign-extends negative bytes, and the mask keeps only the high nibble: for
            // b = -1, b >> 4 is -1 and & 15 gives 15, so "FF" is appended.
            sb.append("0123456789ABCDEF".charAt(b >> 4 & 15));
            sb.append("0123456789ABCDEF".charAt(b & 15));
        }

        private static byte[] zeroIv() {
            return new byte[16];
        }

        private static byte[] hexToBytes(String hex) {
            // Two hex digits make one byte, so an odd final digit is ignored; "FF" parses to 255
            // and byteValue wraps it to -1. A non-hex pair throws NumberFormatException.
            byte[] result = new byte[hex.length() / 2];
            for (int I = 0; I < result.length; ++I) {
                int off = I * 2;
                result[I] = Integer.valueOf(hex.substring(off, off + 2), 16).byteValue();
            }
            return result;
        }

        private static byte[] generateKey(byte[] keyData) throws Exception {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            // getInstance throws NoSuchProviderException where no provider named Crypto is
            // installed; that exception reaches the callers' catch blocks.
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(keyData);
            keygen.init(128, sr);
            byte[] seed = keygen.generateKey().getEncoded();
            return seed;
        }

        private static byte[] aesCrypt(byte[] data, SecretKey skey, byte[] ivParam, boolean encrypt) {
            try {
                Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
                int opMode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
                ci.init(opMode, skey, new IvParameterSpec(ivParam));
                return ci.doFinal(data);
            } catch (GeneralSecurityException e) {
                // Checked crypto failures, such as a padding mismatch during decryption, become an
                // unchecked RuntimeException that the public methods catch.
                throw new RuntimeException("This is unconceivable!", e);
            }
        }

        private static byte[] encryptEcb(byte[] key, byte[] in) throws Exception {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            // Plain "AES" leaves mode and padding to the provider default; decryptEcb asks for the
            // same name, so both directions agree.
            Cipher ci = Cipher.getInstance("AES");
            ci.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] enCodeFormat = ci.doFinal(in);
            return enCodeFormat;
        }

        private static byte[] decryptCbc(byte[] data, byte[] ivParam, SecretKey skey) {
            return aesCrypt(data, skey, ivParam, false);
        }

        public static String decrypt(String keys, String encrypted) throws Exception {
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    ? decryptWithIv(keys, encrypted)
                    : decryptFromHex(keys, encrypted);
        }

        /**
         * Gives two characters per byte, so 16 bytes of ciphertext become 32 characters; null maps
         * to an empty string.
         */
        private static String bytesToHex(byte[] v) {
            if (v == null) {
                return "";
            } else {
                StringBuffer sb = new StringBuffer(v.length * 2);
                for (int I = 0; I < v.length; ++I) {
                    appendHex(sb, v[I]);
                }
                return sb.toString();
            }
        }

        private static byte[] decryptEcb(byte[] key, byte[] in) throws Exception {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher ci = Cipher.getInstance("AES");
            ci.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] unCodeFormat = ci.doFinal(in);
            return unCodeFormat;
        }

        private static byte[] encryptCbc(byte[] data, byte[] ivParam, SecretKey skey) {
            return aesCrypt(data, skey, ivParam, true);
        }

        public static String decryptFromHex(String keys, String S) throws Exception {
            byte[] skey = generateKey(keys.getBytes(StandardCharsets.UTF_8));
            byte[] unencrypted = decryptEcb(skey, hexToBytes(S));
            return new String(unencrypted, StandardCharsets.UTF_8);
        }

        public static String encryptToHex(String keys, String plain) throws Exception {
            byte[] skey = generateKey(keys.getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = encryptEcb(skey, plain.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(encrypted);
        }

        public static String encryptWithIv(String key, String plain) throws Exception {
            // A new array is built on every call, so decryptWithIv rebuilds the same IV and
            // nothing needs to be stored beside the ciphertext.
            byte[] iv = zeroIv();
            SecretKey secKey = deriveKey(key, 16);
            byte[] encrypted = encryptCbc(plain.getBytes(StandardCharsets.UTF_8), iv, secKey);
            return bytesToHex(encrypted);
        }

        public static String decryptWithIv(String key, String encrypted) throws Exception {
            byte[] iv = zeroIv();
            byte[] unencrypted = decryptCbc(hexToBytes(encrypted), iv, CryptoImpl.deriveKey(key, 16));
            return new String(unencrypted, StandardCharsets.UTF_8);
        }
    }
}

/*
 * Encrypts UTF-8 text to bytes and back under a key text; each direction builds a new Cipher per
 * call from the same derived bytes, so only the same key text decrypts.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for the id files; the 16-byte key and IV are the MD5 of the key text.
 */
public final class CipherUtils {
    private CipherUtils() {
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 yields 16 bytes for a key text of any length, which fixes AES at 128-bit keys.
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    public static byte[] encrypt(String plain, String key) throws Exception {
        // Empty plain text still gives one padded 16-byte block.
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(byte[] data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
    }
}

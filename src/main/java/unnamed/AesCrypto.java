/*
 * Turns a hex string, or a stream holding one, back into text by AES decryption with a key derived
 * from a password. decryptStream reads the stream into a string, and decrypt forwards to
 * decryptToText. That method hex-decodes the input, builds a 16-byte key from the password through
 * Sha1Prng.generate and hands both to runAes in decrypt mode. Failures inside runAes and
 * readStream are printed and become null rather than exceptions. Failures in hex parsing propagate
 * out of decrypt.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.mitara.notes.utils.CharsetUtils;

public class AesCrypto {
    /**
     * convert string back to original with decryption
     **/
    public static String decrypt(String password, String encryptString) throws Exception {
        return decryptToText(password, encryptString);
    }

    /**
     * convert string back to original with decryption
     **/
    public static String decryptToText(String password, String encryptString) throws Exception {
        byte[] iv = createIv();
        byte[] encryptBytes = hexToBytes(encryptString);
        // 128 bits at 8 bits per byte gives a 16-byte key, which selects AES-128.
        final int keyLength = 128 / 8;
        SecretKey key = buildKey(password, keyLength);
        byte[] decryptedBytes = aesDecrypt(encryptBytes, iv, key);
        return CharsetUtils.bytesToString(decryptedBytes);
    }


    /**
     * Returns null when the stream is null, empty or unreadable, or when decryption throws.
     * Otherwise it returns the decrypted text, re-encoded by CharsetUtils, as an in-memory stream.
     */
    public static InputStream decryptStream(String password, InputStream stream) {
        if (stream == null) {
            return null;
        }
        String encryptString = readStream(stream);
        if (encryptString == null || encryptString.length() == 0) {
            return null;
        }
        InputStream decryptStream = null;
        try {
            String decryptString = decrypt(password, encryptString);
            decryptStream = new ByteArrayInputStream(CharsetUtils.stringToBytes(decryptString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptStream;
    }

    /**
     * Drains the stream in 1024-byte chunks and decodes it as UTF-8 on KitKat and later, else with
     * the platform default charset. The stream is left open. An IOException, including an
     * unsupported charset name, is printed and yields null.
     */
    private static String readStream(InputStream inputStream) {
        ByteArrayOutputStream outByte = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int size = -1;
        try {
            while ((size = inputStream.read(buffer, 0, 1024)) != -1) {
                outByte.write(buffer, 0, size);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new String(outByte.toByteArray(), StandardCharsets.UTF_8);
            } else {
                return new String(outByte.toByteArray(), Charset.defaultCharset().name());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes two hex digits per byte, so "0aff" gives {10, -1}, because 255 narrows to -1 through
     * byteValue. An odd trailing digit is ignored, and a pair that is not hex throws
     * NumberFormatException.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue());
        }
        return result;
    }

    /**
     * 根据输入的密码和密钥长度生成AES密钥
     */
    private static SecretKey buildKey(String passWord, final int keyLength) {
        byte[] rawData = CharsetUtils.stringToBytes(passWord);
        byte[] finalKey = Sha1Prng.generate(rawData, keyLength);
        return new SecretKeySpec(finalKey, "AES");
    }


    private static byte[] aesDecrypt(byte[] encrypted, byte[] iv, SecretKey key) {
        return runAes(encrypted, key, iv, false);
    }

    private static byte[] runAes(byte[] data, SecretKey secretKey, byte[] iv, boolean encrypt) {
        try {
            final String transformation = "AES";
            // The bare "AES" transformation leaves the block mode and padding to the provider's
            // default.
            Cipher cipher = Cipher.getInstance(transformation);

            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            cipher.init(mode, secretKey);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions, so callers get null instead of
        // plaintext.
        return null;
    }

    /**
     * A fresh 16-byte array on every call, matching the AES block size.
     */
    private static byte[] createIv() {
        byte[] result = new byte[16];
        return result;
    }
}

/*
 * A single static entry point. Any failure in decoding, decrypting or parsing becomes a null
 * result instead of an exception.
 */
package unnamed;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Reads a config reply: plain JSON as it is, otherwise Base64 of the AES-encrypted JSON, opened
 * with the given key. Null when the reply is empty or cannot be read.
 */
public final class Decryptor {
    private Decryptor() {
    }

    public static JSONObject decrypt(String response, String key) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            String text = response.trim();
            // A reply whose trimmed text starts with a brace is taken as plain JSON. Anything else
            // is treated as Base64 ciphertext, with the key's UTF-8 bytes used as the AES key.
            if (!text.startsWith("{")) {
                text = AesDecryptor.decrypt(key.getBytes(StandardCharsets.UTF_8), AesDecryptor.decoder.decode(text)).trim();
            }
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Decrypts a push broadcast's data extra; a null extra comes back null without touching the
 * cipher.
 */
package unnamed;

/**
 * The data extra of a push broadcast: CoreService sends the message body encrypted
 * (SecurityUtil.encrypt); this gives the body back (AesCipher.decrypt, same key and cipher).
 */
public class PushDataParser {
    public static String parseData(String data) {
        return data == null ? null : AesCipher.decrypt(data);
    }
}

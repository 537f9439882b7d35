/*
 * Decodes stored tickets from URL form; null stays null.
 */
package unnamed;

import java.net.URLDecoder;

/** The account ticket is kept as the server sent it (URL-encoded); decode gives the plain value. */
public class TokenUtils {
    public static String decode(String token) {
        if (token == null) {
            return null;
        }
        try {
            return URLDecoder.decode(token, "UTF-8");
        } catch (Exception e) {
            return token;
        }
    }
}

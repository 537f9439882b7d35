package unnamed;

import com.bytedance.common.utility.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils{
    public static URI toUri(String uriStr) throws RuntimeException {
        if (StringUtils.isEmpty(uriStr)) {
            return null;
        }
        else {
            try {
                return new URI(uriStr);
            }
            catch (URISyntaxException e) {
                try {
                    // Retry after stripping control and whitespace characters
                    return URI.create(uriStr.replaceAll("[\\u0000-\\u001F\\u007F-\\u009F\\p{javaWhitespace}]", ""));
                }
                catch (Exception e1) {
                    return toUriWithoutQuery(uriStr);
                }
            }
        }
    }

    public static URI toUriWithoutQuery(String uriStr) throws RuntimeException {
        if (StringUtils.isEmpty(uriStr)) {
            return null;
        }
        else {
            try {
                int index = uriStr.indexOf("?");
                return URI.create(index > 0 ? uriStr.substring(0, index) : uriStr);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}

/*
 * Header2 that also exposes a prebuilt buffer, which BasicHeaderFormatter returns unchanged.
 */
package unnamed;

import cz.msebera.android.httpclient.util.CharArrayBuffer;

@Deprecated
public interface BufferedHeader extends Header2 {
    CharArrayBuffer getBuffer();
}

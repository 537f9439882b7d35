/*
 * Renders a Header2 into a CharArrayBuffer as "name: value", reusing a caller's buffer when one is
 * given. formatHeader picks the source: a BufferedHeader supplies its own buffer, and any other
 * header is written by appendHeader into a buffer from initBuffer.
 */
package unnamed;

import cz.msebera.android.httpclient.util.CharArrayBuffer;

@Deprecated
public class BasicHeaderFormatter {
    public static final BasicHeaderFormatter DEFAULT;

    static {
        DEFAULT = new BasicHeaderFormatter();
    }

    /**
     * Clears and returns the given buffer, or makes a new 64-char one when it is null.
     */
    protected CharArrayBuffer initBuffer(CharArrayBuffer charArrayBuffer) {
        if (charArrayBuffer != null) {
            charArrayBuffer.clear();
        }
        else {
            charArrayBuffer = new CharArrayBuffer(64);
        }
        return charArrayBuffer;
    }

    public CharArrayBuffer formatHeader(CharArrayBuffer charArrayBuffer, Header2 header2) {
        CharArrayBuffer charArrayBuffer2;
        if (header2 != null) {
            // The header's own buffer is returned as is, and the caller's buffer is left
            // untouched.
            if ((header2 instanceof BufferedHeader)) {
                charArrayBuffer2 = ((BufferedHeader)header2).getBuffer();
            }
            else {
                charArrayBuffer2 = this.initBuffer(charArrayBuffer);
                this.appendHeader(charArrayBuffer2, header2);
            }
            return charArrayBuffer2;
        }
        else {
            throw new IllegalArgumentException("Header may not be null");
        }
    }

    protected void appendHeader(CharArrayBuffer charArrayBuffer, Header2 header2) {
        String name_String = header2.getName();
        String value_String = header2.getValue();
        // Reserves the name, the two chars of ": " and the value; for "ETag" and "abc" that is 4 +
        // 2 + 3 = 9.
        int i = name_String.length() + 2;
        if (value_String != null) {
            i += value_String.length();
        }

        charArrayBuffer.ensureCapacity(i);
        charArrayBuffer.append(name_String);
        charArrayBuffer.append(": ");
        // A null value leaves the buffer as "name: " with the trailing space.
        if (value_String == null) return;

        charArrayBuffer.append(value_String);
    }
}

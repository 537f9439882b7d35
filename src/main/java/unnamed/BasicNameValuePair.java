/*
 * Immutable name/value pair with a required name, printed as "name=value" and compared by both
 * fields.
 */
package unnamed;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.util.CharArrayBuffer;
import cz.msebera.android.httpclient.util.LangUtils;

@Deprecated
public class BasicNameValuePair implements NameValuePair, Cloneable {
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        super();
        // A null name is rejected; the value may be null.
        if (name != null) {
            this.name = name;
            this.value = value;
            return;
        }
        throw new IllegalArgumentException("Name may not be null");
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Sizes the buffer exactly: name "a" and value "bc" need 1 + 1 + 2 = 4 chars, and a null
        // value needs only the name and drops the "=".
        int i= this.name.length();
        if (value != null) {
           i += (1 + value.length());
        }
        CharArrayBuffer charArrayBuffer = new CharArrayBuffer(i);
        charArrayBuffer.append(this.name);
        if (value != null) {
            charArrayBuffer.append("=");
            charArrayBuffer.append(value);
        }
        return charArrayBuffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        // Only a BasicNameValuePair can be equal; a NameValuePair of another class
        // returns false.
        return (obj instanceof BasicNameValuePair) && this.name.equals(((BasicNameValuePair) obj).name) && LangUtils.equals(this.value, ((BasicNameValuePair) obj).value);
    }

    @Override
    public int hashCode() {
        // Folds the name, then the value, into seed 17, matching the fields equals compares, so
        // equal pairs hash alike.
        return LangUtils.hashCode(LangUtils.hashCode(17, this.name), this.value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy; both fields are immutable strings, so the clone shares them.
        return super.clone();
    }
}

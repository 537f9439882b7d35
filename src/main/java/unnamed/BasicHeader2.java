/*
 * Immutable header with a non-null name and a possibly null value, printed as "name: value"
 * through the shared BasicHeaderFormatter.
 */
package unnamed;

@Deprecated
public class BasicHeader2 implements Header2, Cloneable {
    private final String name;
    private final String value;

    public BasicHeader2(String name, String value) {
        if (name != null) {
            this.name = name;
            this.value = value;
            return;
        }
        throw new IllegalArgumentException("Name may not be null");
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Passes a null buffer, so the formatter allocates a fresh one on each call.
        return BasicHeaderFormatter.DEFAULT.formatHeader(null, this).toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

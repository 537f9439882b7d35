/*
 * Immutable name and value pair for an HTTP header, with value-based equality, a matching hash and
 * a "name: value" text form; either field may be null.
 */
package unnamed;

public final class Header3 {
    private final String name;
    private final String value;

    public Header3(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Header3 header3 = (Header3)o;
            if (this.name != null) {
                if (!this.name.equals(header3.name)) {
                    return false;
                }
            } else if (header3.name != null) {
                return false;
            }

            if (this.value != null) {
                if (!this.value.equals(header3.value)) {
                    return false;
                }
            } else if (header3.value != null) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, in line with equals; a null name and a null value give 31*0+0 =
        // 0.
        int result = this.name != null ? this.name.hashCode() : 0;
        result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nulls print as empty text, so a null name with the value "x" gives ": x".
        return new StringBuilder().append(this.name != null ? this.name : "").append(": ").append(this.value != null ? this.value : "").toString();
    }
}

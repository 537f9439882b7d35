/*
 * Immutable name/value pair of a form-encoded POST; nothing here checks or encodes either string.
 */
package unnamed;

/** One name/value field of a form-encoded POST (NetworkRequests.doPostRequest). */
public class FormParam {
    private final String name;
    private final String value;

    public FormParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

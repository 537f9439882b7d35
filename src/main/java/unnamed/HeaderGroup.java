/*
 * Collects headers in insertion order, skipping nulls; clone gives an independent list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HeaderGroup implements Cloneable {
    private List headers;

    public HeaderGroup() {
        super();
        this.headers = new ArrayList(16);
    }

    public void addHeader(Header2 header2) {
        if (header2 != null) {
            this.headers.add(header2);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        HeaderGroup headerg = (HeaderGroup)super.clone();
        // Copies the list so adds to the clone don't reach the original; the header objects
        // themselves are shared.
        headerg.headers = new ArrayList(this.headers);
        return headerg;
    }
}

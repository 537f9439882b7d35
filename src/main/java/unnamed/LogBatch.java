/*
 * Groups log records under one tag together with a list of ids.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LogBatch {
    public String tag;
    public List<Long> ids;
    public List<LogRecord2> records;

    /**
     * Every field starts non-null, so callers can add to it without null checks.
     */
    public LogBatch() {
        this.tag = "";
        this.ids = new ArrayList();
        this.records = new ArrayList();
    }
}

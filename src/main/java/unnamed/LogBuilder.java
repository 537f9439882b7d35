/*
 * Fluent builder that fills a single LogRecord, stamped with the current time at construction
 * unless setTime overrides it.
 */
package unnamed;

import java.util.List;

public class LogBuilder {

    /**
     * There is one record per builder: build returns this same object each time, so setters called
     * after build change records already handed out.
     */
    private final LogRecord record;

    public LogBuilder() {
        this.record = new LogRecord();
        this.setTime(System.currentTimeMillis());
    }

    public LogBuilder setTime(long time) {
        record.setTime(time);
        return this;
    }

    public LogBuilder setAppId(String appId) {
        record.setAppId(appId);
        return this;
    }

    public LogBuilder setThreadName(String threadName) {
        record.setThreadName(threadName);
        return this;
    }

    public LogBuilder setLevel(int level) {
        record.setLevel(level);
        return this;
    }

    public LogBuilder setType(int type) {
        record.setType(type);
        return this;
    }

    public LogBuilder setTags(List<String> tags) {
        record.setTags(tags);
        return this;
    }

    public LogBuilder setMessage(String message) {
        record.setMessage(message);
        return this;
    }

    public LogBuilder setThrowable(Throwable throwable) {
        record.setThrowable(throwable);
        return this;
    }

    public LogRecord build() {
        return record;
    }
}

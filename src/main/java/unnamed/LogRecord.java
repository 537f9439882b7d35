package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * One log line of the event SDK: type (0 verbose .. 4 error), level, app id, thread, tags, message
 * and throwable.
 */
public final class LogRecord {
    private String appId;
    private int type;
    private int level;
    private String threadName;
    private Throwable throwable;
    private List<String> tags;
    private String message;

    public static Builder builder() {
        return new Builder();
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /** The message with its tags in front, as the install SDK's log sink prints it. */
    public String getTag() {
        return tags == null || tags.isEmpty() ? message : "[" + TextUtils.join(",", tags) + "] " + message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public static final class Builder {
        private final LogRecord r = new LogRecord();

        public Builder setAppId(String appId) {
            r.appId = appId;
            return this;
        }

        public Builder setType(int type) {
            r.type = type;
            return this;
        }

        public Builder setLevel(int level) {
            r.level = level;
            return this;
        }

        public Builder setThreadName(String threadName) {
            r.threadName = threadName;
            return this;
        }

        public Builder setThrowable(Throwable throwable) {
            r.throwable = throwable;
            return this;
        }

        public Builder setTags(List<String> tags) {
            r.tags = tags;
            return this;
        }

        public Builder setMessage(String message) {
            r.message = message;
            return this;
        }

        public LogRecord build() {
            return r;
        }
    }
}

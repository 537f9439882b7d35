/*
 * Holds one log entry whose fields can be set only from this package, through the package-private
 * setters; other code reads the type, message, tagged text and throwable.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * One log line of the event SDK: type (0 verbose .. 4 error), level, app id, thread, tags, message
 * and throwable.
 */
public final class LogRecord {
    private long time;
    private String appId;
    private int type;
    private int level;
    private String threadName;
    private Throwable throwable;
    private List<String> tags;
    private String message;

    public static LogBuilder builder() {
        // Each call returns a new builder.
        return new LogBuilder();
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /** The message with its tags in front, as the install SDK's log sink prints it. */
    public String getTag() {
        // Without tags the plain message is returned; otherwise the tags are joined by commas
        // inside brackets, e.g. tags net and io with message done give "[net,io] done".
        return tags == null || tags.isEmpty() ? message : "[" + TextUtils.join(",", tags) + "] " + message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    void setTime(long time) {
        this.time = time;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setType(int type) {
        this.type = type;
    }

    void setLevel(int level) {
        this.level = level;
    }

    void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    void setTags(List<String> tags) {
        this.tags = tags;
    }

    void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Base logger that fills {} placeholders in a message, wraps it with tags, throwable and thread
 * name in a LogRecord, appends it to LogCenter and hands it to the sink registered for the
 * logger's appId. setAppId also files the instance in a static map so forAppId can find it later.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractLogger implements Logger2 {

    /**
     * Shared by every instance, with one entry per appId; a later setAppId with the same id
     * replaces the earlier logger.
     */
    private static final Map<String, Logger2> loggers = new ConcurrentHashMap<String, Logger2>();
    private final List<String> tags = new ArrayList<String>();
    private String appId;

    public AbstractLogger() {
        // Each logger starts with one tag built from its identity hash, and that tag leads every
        // record's tag list.
        this.tags.add("logger@" + this.hashCode());
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
        // ConcurrentHashMap rejects a null key, so a null appId throws here after the field is
        // already set.
        loggers.put(appId, this);
        warn("Current logger bind to appId {}", appId);
    }

    public static Logger2 forAppId(String appId) {
        // Returns null when no logger has bound that appId.
        return loggers.get(appId);
    }

    protected void log(int level,
                       int type,
                       List<String> tags,
                       Throwable throwable,
                       String format,
                       Object... args) {
        // Checked first, so a disabled log center skips formatting and record building entirely.
        if (LogCenter.isDisabled()) {
            return;
        }
        LogRecord record = LogRecord.builder()
                .setAppId(appId)
                .setType(level)
                .setLevel(type)
                .setThreadName(Thread.currentThread().getName())
                .setThrowable(throwable)
                .setTags(withTags(tags))
                .setMessage(format(format, args)).build();
        LogCenter.append(record);
        LogSink sink = LogCenter.getSink(appId);
        if (sink != null) {
            sink.accept(record);
        }
    }

    protected List<String> withTags(List<String> tags) {
        // With no extra tags, the logger's own list is returned rather than a copy.
        if (tags == null || tags.size() <= 0) {
            return this.tags;
        }
        List<String> r = new ArrayList<String>();
        r.addAll(this.tags);
        r.addAll(tags);
        return r;
    }

    /**
     * Example: format("a {} b {}", "x") gives "a x b ". The first pair takes "x", the second has
     * no parameter left and is dropped, and any surplus parameters are ignored.
     */
    protected String format(String msg, Object... params) {
        try {
            StringBuilder result = new StringBuilder();
            if (params == null
                    || params.length == 0
                    || !msg.contains("{}")) {
                result.append(msg);
            } else {
                int index = 0;
                for (int i = 0, size = msg.length(); i < size; i++) {
                    char c = msg.charAt(i);
                    // Past the end a space stands in, so a trailing "{" is copied as is.
                    char next = (i < size - 1) ? msg.charAt(i + 1) : 0x20;
                    if (c == '{' && next == '}') {
                        if (index < params.length) {
                            result.append(stringify(params[index++]));
                        }
                        i++;
                    } else {
                        result.append(c);
                    }
                }
            }
            return result.toString();
        } catch (Throwable e) {
            return msg;
        }
    }

    private String stringify(Object arg) {
        return arg != null ? arg.toString() : "";
    }
}

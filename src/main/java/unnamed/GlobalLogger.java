/*
 * Logger with no appId that sends each record to every sink LogCenter lists, instead of to one
 * sink per app.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class GlobalLogger extends CoreLogger {

    @Override
    public void setAppId(String appId) {
        // Only logs a notice; the appId stays unset, and the superclass setter is not called.
        info("You should not set appId on global logger instance");
    }

    @Override
    protected void log(int level, int type, List<String> tags, Throwable throwable, String format, Object... args) {
        if (LogCenter.isDisabled()) {
            return;
        }
        LogRecord record = LogRecord.builder()
                .setType(level)
                .setLevel(type)
                .setThreadName(Thread.currentThread().getName())
                .setThrowable(throwable)
                .setTags(withTags(tags))
                .setMessage(format(format, args)).build();
        LogCenter.append(record);
        // Sinks are walked in iterator order, and a sink that throws stops the rest.
        Iterator<LogSink> iterator = LogCenter.getSinks();
        while (iterator.hasNext()) {
            LogSink sink = iterator.next();
            sink.accept(record);
        }
    }
}

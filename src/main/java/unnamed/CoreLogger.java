/*
 * Each level-named overload hands its arguments to the inherited log method with a fixed level
 * number. Overloads without a type pass 0, those without tags pass null, and only the error
 * variants carry a throwable. getInstance exposes one shared GlobalLogger. That object is not a
 * CoreLogger instance, so calls through it do not go through these overloads.
 */
package unnamed;

import java.util.List;

/**
 * The event SDK's logger: every overload becomes one record at its level (0 verbose, 1 debug,
 * 2 info, 3 warn, 4 error) with the given type (0 when none) and tags.
 */
public class CoreLogger extends AbstractLogger {
    /**
     * Created once when the class loads; getInstance returns this same object to every caller.
     */
    private static final Logger2 GLOBAL = new GlobalLogger();

    /** The logger not tied to an app (records go to every sink). */
    public static Logger2 getInstance() {
        return GLOBAL;
    }

    /**
     * Kept private: callers choose a level by the method they call, never by its number.
     */
    private static final int VERBOSE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4;

    @Override
    public void error(int type, String msg, Throwable throwable, Object... params) {
        // Argument order differs from the public signature: log takes the level, the type, the
        // tags and the throwable first, then the message and its params.
        log(ERROR, type, null, throwable, msg, params);
    }

    @Override
    public void error(int type, String msg, Object... params) {
        log(ERROR, type, null, null, msg, params);
    }

    @Override
    public void error(int type, List<String> tags, String format, Throwable throwable, Object... args) {
        log(ERROR, type, tags, throwable, format, args);
    }

    @Override
    public void error(int type, List<String> tags, String format, Object... args) {
        log(ERROR, type, tags, null, format, args);
    }

    /**
     * Untyped overloads report type 0, so their records cannot be told apart from those of a
     * caller that passed 0 explicitly.
     */
    @Override
    public void error(String msg, Throwable throwable, Object... params) {
        log(ERROR, 0, null, throwable, msg, params);
    }

    @Override
    public void error(List<String> tags, String format, Throwable throwable, Object... args) {
        log(ERROR, 0, tags, throwable, format, args);
    }

    @Override
    public void error(List<String> tags, String format, Object... args) {
        log(ERROR, 0, tags, null, format, args);
    }

    /**
     * Debug, info, warn and verbose have no throwable parameter, so log always receives null in
     * that position at these levels.
     */
    @Override
    public void debug(int type, String msg, Object... params) {
        log(DEBUG, type, null, null, msg, params);
    }

    @Override
    public void debug(int type, List<String> tags, String format, Object... args) {
        log(DEBUG, type, tags, null, format, args);
    }

    @Override
    public void debug(String msg, Object... params) {
        log(DEBUG, 0, null, null, msg, params);
    }

    @Override
    public void debug(List<String> tags, String format, Object... args) {
        log(DEBUG, 0, tags, null, format, args);
    }

    @Override
    public void info(int type, String msg, Object... params) {
        log(INFO, type, null, null, msg, params);
    }

    @Override
    public void info(int type, List<String> tags, String format, Object... args) {
        log(INFO, type, tags, null, format, args);
    }

    @Override
    public void info(String msg, Object... params) {
        log(INFO, 0, null, null, msg, params);
    }

    @Override
    public void info(List<String> tags, String format, Object... args) {
        log(INFO, 0, tags, null, format, args);
    }

    @Override
    public void warn(int type, String msg, Object... params) {
        log(WARN, type, null, null, msg, params);
    }

    @Override
    public void warn(int type, List<String> tags, String format, Object... args) {
        log(WARN, type, tags, null, format, args);
    }

    @Override
    public void warn(String msg, Object... params) {
        log(WARN, 0, null, null, msg, params);
    }

    @Override
    public void warn(List<String> tags, String format, Object... args) {
        log(WARN, 0, tags, null, format, args);
    }

    /**
     * Verbose has no tagged overloads, so verbose records always carry null tags.
     */
    @Override
    public void verbose(int type, String msg, Object... params) {
        log(VERBOSE, type, null, null, msg, params);
    }

    @Override
    public void verbose(String msg, Object... params) {
        log(VERBOSE, 0, null, null, msg, params);
    }
}

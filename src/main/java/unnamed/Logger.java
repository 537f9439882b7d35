/*
 * Two log levels, d and e, each taking a tag and a message, plus a strict-mode flag for callers to
 * consult.
 */
package unnamed;

/**
 * Log sink the settings config can carry; in strict mode misuse throws instead of only logging.
 */
public interface Logger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    boolean isStrictMode();
}

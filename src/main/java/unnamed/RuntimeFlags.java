package unnamed;

/**
 * Process-wide switches of the install SDK: retries are suppressed with
 * -Dbdinstall.retry.suppressed=true.
 */
public final class RuntimeFlags {
    private RuntimeFlags() {
    }

    public static boolean isSuppressed() {
        return Boolean.getBoolean("bdinstall.retry.suppressed");
    }
}

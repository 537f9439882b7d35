package app.probe;

/**
 * Stand-in for the security SDK's native bridge (app.probe, a native library with no public artifact).
 * Without the native library there is nothing to answer: every call returns null.
 */
public final class NativeBridge {
    private NativeBridge() {
    }

    public static Object call(int code, int arg, long value, String text, byte[] data) {
        return null;
    }
}

/*
 * Loads the phoneloc-jni native library on class initialization, declares a native
 * string-to-string method, and keeps three static fields that start null.
 */
package mitara.app.contacts.phone;

public final class PhoneLocation {
    static {
        // Runs once when the class initializes, so the library is bound before the native method
        // can be called; if the library cannot be found, it throws UnsatisfiedLinkError.
        System.loadLibrary("phoneloc-jni");
    }

    private static PhoneAreaCache areaCache = null;
    private static PhoneNumberIndex numberIndex = null;
    private static PhoneCarrierTable carrierTable = null;

    static native String getPhoneLocationJni(String phoneNumber);
}

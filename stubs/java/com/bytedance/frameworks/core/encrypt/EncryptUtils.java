package com.bytedance.frameworks.core.encrypt;

/**
 * Stand-in for the vendor's native payload encryption (com.bytedance.frameworks.core.encrypt, no
 * public artifact, native library not present): it fails the way the missing native library does,
 * and callers fall back to sending without encryption.
 */
public final class EncryptUtils {
    private EncryptUtils() {
    }

    public static byte[] encrypt(byte[] data, int gzip) {
        throw new UnsatisfiedLinkError("native encryption library not available");
    }
}

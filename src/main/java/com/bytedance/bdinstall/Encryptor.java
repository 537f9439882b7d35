/*
 * Turns a byte array into encrypted bytes, with an int that selects gzip handling; the built-in
 * implementation passes both to a shared utility and returns null when that call throws.
 */
package com.bytedance.bdinstall;

public interface Encryptor {

    byte[] encrypt(byte[] data, int gzip);

    class DefaultEncryptor implements Encryptor {

        @Override
        public byte[] encrypt(byte[] data, int gzip) {
            byte[] encryptData = null;
            try {
                encryptData = com.bytedance.frameworks.core.encrypt.EncryptUtils.encrypt(data, gzip);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return encryptData;
        }
    }
}

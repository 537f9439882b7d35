/*
 * Supplies an Apache-style SSL socket factory whose sockets come from its own TLS context, which
 * trusts through SystemCertTrustManager instead of the trust store passed to the parent. Both
 * overrides delegate to that context, which is initialized once in the constructor.
 */
package com.mitara.notes.http;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class FixedSSLSocketFactory extends SSLSocketFactory {
    /**
     * Created after super(truststore) returns and before the constructor body calls init; a
     * missing TLS provider surfaces as the declared NoSuchAlgorithmException.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public FixedSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManager tm = new SystemCertTrustManager();

        sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}

/*
 * Wraps another SSLSocketFactory so that any socket it creates that is an SSLSocket is limited to
 * TLSv1.2 before being returned. Each createSocket overload forwards its arguments to the delegate
 * and passes the result through enableTls12, while the cipher suite queries are forwarded
 * unchanged.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    private static final String[] TLS12_PROTOCOLS = { "TLSv1.2" };
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate){
        this.delegate = delegate;
    }

    /**
     * Replaces the whole enabled protocol list, so TLSv1.2 becomes the only protocol allowed even
     * if the delegate had enabled others; non-SSL sockets pass through untouched.
     * setEnabledProtocols throws IllegalArgumentException if the provider does not support
     * TLSv1.2.
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS12_PROTOCOLS);
        }

        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, local, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, local, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,  boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}

/*
 * Builds SSL sockets through a delegate factory and limits each one to TLSv1.2 before returning
 * it. The constructor tries a TLSv1.2 SSLContext and otherwise takes the platform's default HTTPS
 * factory; every createSocket overload delegates, casts the result to SSLSocket and passes it
 * through enableTls, while cipher suite queries go straight to the delegate.
 */
package app.ui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that enables only TLSv1.2 on every created socket. Falls back
 * to the default HTTPS socket factory when a TLSv1.2 context is not available.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    public static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

    public final SSLSocketFactory delegate;

    public TlsSocketFactory() {
            SSLSocketFactory factory = null;
            try {
                SSLContext item = SSLContext.getInstance("TLSv1.2");
                // Null arguments make init use the default key managers, trust managers and random
                // source.
                item.init(null, null, null);
                factory = item.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
            }
        // A failed getInstance or init leaves factory null, which selects the default HTTPS
        // factory; the exception is discarded.
        delegate = factory != null ? factory : HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public SSLSocket createSocket() throws IOException {
        // The no-argument form gives an unconnected socket, so protocols are set before any
        // handshake.
        final SSLSocket socket = (SSLSocket) delegate.createSocket();
        enableTls(socket);

        return socket;
    }

    @Override
    public SSLSocket createSocket(String host, int port) throws IOException {
        final SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
        enableTls(socket);

        return socket;
    }

    @Override
    public SSLSocket createSocket(InetAddress host, int port) throws IOException {
        final SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
        enableTls(socket);

        return socket;
    }

    @Override
    public SSLSocket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        final SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
        enableTls(socket);

        return socket;
    }

    @Override
    public SSLSocket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        final SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
        enableTls(socket);

        return socket;
    }

    @Override
    public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; with autoClose true, closing the result also
        // closes s.
        final SSLSocket socket = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
        enableTls(socket);

        return socket;
    }

    public final SSLSocket enableTls(Socket socket) {
        // A socket that is not an SSLSocket fails this cast with ClassCastException.
        final SSLSocket sslSocket = (SSLSocket) socket;

            // This replaces the enabled protocol list rather than adding to it;
            // setEnabledProtocols throws IllegalArgumentException if TLSv1.2 is unsupported.
            sslSocket.setEnabledProtocols(TLS_PROTOCOLS);

        return sslSocket;
    }
}

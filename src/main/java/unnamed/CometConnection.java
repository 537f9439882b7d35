/*
 * Opens a blocking TCP socket to host and port, then a daemon reader thread turns the stream into
 * listener calls: onClosed once at the start, onEnd for each UTF-8 line, and onError(4) when the
 * stream ends or fails without close having been called. Writes go through send, and close ends
 * both directions.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The comet socket: a TCP connection of text lines. Once connected the listener's onClosed is
 * called (the client logs in from there); each line read goes to onEnd; a dropped connection gives
 * onError(4).
 */
public class CometConnection {
    private final Socket socket;
    private final OutputStream out;

    public CometConnection(Context context, String host, int port, final CometListener listener) throws IOException {
        socket = new Socket();
        // Blocks for up to 10 s; a failed connect throws from the constructor and no reader thread
        // starts.
        socket.connect(new InetSocketAddress(host, port), 10000);
        out = socket.getOutputStream();
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onClosed();
                    for (String line; (line = in.readLine()) != null; ) {
                        listener.onEnd(line);
                    }
                    // close makes the socket report closed, so a shutdown asked for through close
                    // raises no error.
                    if (!socket.isClosed()) {
                        listener.onError(4);
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        listener.onError(4);
                    }
                }
            }
        }, "comet-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Synchronized so that concurrent sends don't interleave their bytes.
     */
    public synchronized void send(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    public void close() throws IOException {
        socket.close();
    }
}

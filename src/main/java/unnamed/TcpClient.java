/*
 * Opens a non-blocking TCP connection to host:port and passes its selector to a TcpReadThread,
 * which completes the connect and reports to the SocketListener. send writes framed buffers on the
 * caller's thread. The constructor calls close2 before connect; close2 closes the selector and
 * channel and flags the read thread to stop.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TcpClient {
    private String host;
    private TcpReadThread mTcpReadThread;
    private SocketChannel mTcpSocketChannel;
    private Context context;
    private SocketListener mSocketListener;
    private Selector selector;
    private int port;

    public TcpClient(Context context, String host, int port, SocketListener tcpReadListener) throws IOException {
        this.host = host;
        this.port = port;
        this.mSocketListener = tcpReadListener;
        this.context = context;
        try {
            // On a new object every field is still null, so this call only prints.
            close2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connect();
    }

    private void connect() throws IOException {
        this.mTcpSocketChannel = SocketChannel.open();
        this.mTcpSocketChannel.configureBlocking(false);
        this.mTcpSocketChannel.socket().setSoTimeout(10000);
        this.selector = Selector.open();
        // 8 = OP_CONNECT
        this.mTcpSocketChannel.register(this.selector, 8);
        this.mTcpSocketChannel.connect(new InetSocketAddress(this.host, this.port));
        // The read thread starts in its own constructor, so it begins selecting on this selector
        // right away.
        this.mTcpReadThread = new TcpReadThread(this.context, this.selector, this.mSocketListener);
    }

    public void close2() throws IOException {
        System.out.println("smartisan tcp socket closed");
        try {
            if (this.selector != null) {
                // Closing the selector unblocks the read thread if it is waiting in select.
                this.selector.close();
                this.selector = null;
            }
        } catch (Exception e) {
        }
        try {
            if (!(this.mTcpSocketChannel == null || this.mTcpSocketChannel.socket() == null)) {
                this.mTcpSocketChannel.socket().close();
            }
        } catch (Exception e) {
        }
        try {
            if (this.mTcpSocketChannel != null) {
                this.mTcpSocketChannel.close();
                this.mTcpSocketChannel = null;
            }
        } catch (Exception e) {
        }
        // close only sets a flag; the thread sees it after its current batch of keys.
        if (this.mTcpReadThread != null) {
            this.mTcpReadThread.close();
            this.mTcpReadThread = null;
        }
    }

    /**
     * Fails with NullPointerException once close2 has cleared the channel.
     */
    public void send(ByteBuffer[] byteBuffers) throws IOException {
        // On this non-blocking channel, the count returned can be smaller than the bytes queued.
        long writeNum = this.mTcpSocketChannel.write(byteBuffers);
        CometLogger.log("TCPClient", " sendMsg :" + byteBuffers.toString() + " array len :" + byteBuffers.length + " num:" + writeNum + " addr:" + this.host + " port:" + this.port);
    }
}

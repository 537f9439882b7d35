/*
 * Runs its own thread, looping on the selector that TcpClient gives it. It completes the pending
 * connect and switches the channel to read interest, then reads frames that begin with a two-byte
 * header. -A and -H go to onCommand; PH is followed by a 4-byte big-endian length and that many
 * bytes, which go to onData. Any exception that reaches run ends the loop with onError(4). Each
 * round calls CometLogger.acquireWakeLock, and releaseWakeLock runs once on exit.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

public class TcpReadThread implements Runnable {
    private SocketChannel mSocketChannel;
    private Context context;
    private SocketListener mSocketListener;
    private Selector seletor;
    private boolean toExit;

    public TcpReadThread(Context context, Selector selector, SocketListener tcpReadListener) {
        this.seletor = selector;
        this.mSocketListener = tcpReadListener;
        this.context = context;
        this.toExit = false;
        // start comes after every field is assigned, so run sees them all.
        new Thread(this).start();
    }

    /**
     * Reads the first four bytes big-endian, so {0, 0, 1, 2} gives 258; the array needs at least
     * four bytes.
     */
    public static int bytesToInt(byte[] array) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (array[i] & 255);
        }
        return value;
    }

    /**
     * Loops until the buffer is full. A read of 0 on the non-blocking channel just retries; -1
     * means the peer closed.
     */
    private void readFully(ByteBuffer buf) throws IOException {
        while (buf.hasRemaining()) {
            if (this.mSocketChannel.read(buf) < 0) {
                throw new IOException("Common read eof error");
            }
        }
    }

    private synchronized void handleKey(SelectionKey key) throws IOException {
        CometLogger.log("TCPClientReadThread", " ####### handle seleciton key connect:" + key.isConnectable() + " read:" + key.isReadable() + " write:" + key.isWritable());
        if (key.isConnectable()) {
            this.mSocketChannel = (SocketChannel) key.channel();
            if (this.mSocketChannel.isConnectionPending()) {
                this.mSocketChannel.finishConnect();
                this.mSocketListener.onConnected();
            }
            // 1 = OP_READ
            this.mSocketChannel.register(this.seletor, 1);
        } else if (key.isReadable()) {
            this.mSocketChannel = (SocketChannel) key.channel();
            ByteBuffer headBuffer = ByteBuffer.allocate(2);
            // A first read of 0 bytes (nothing yet) or -1 (closed) throws and ends the thread
            // through run.
            int readNum = this.mSocketChannel.read(headBuffer);
            if (readNum < 1) {
                throw new IOException("Common read null error");
            }
            // Completes the header if only one byte arrived.
            readFully(headBuffer);
            String header = new String(headBuffer.array(), 0, 2);
            // Other headers are read and dropped without any callback.
            if ("-A".equals(header) || "-H".equals(header)) {
                this.mSocketListener.onCommand(header);
            }
            if ("PH".equals(header)) {
                // payload: 4-byte big-endian length followed by the data
                try {
                    ByteBuffer temp = ByteBuffer.allocate(4);
                    readFully(temp);
                    byte[] secondBytes = new byte[4];
                    System.arraycopy(temp.array(), 0, secondBytes, 0, 4);
                    int size = bytesToInt(secondBytes);
                    CometLogger.log("CommonTCPClientReadThread", "size = " + size);
                    // A negative size or one too large to allocate throws here. The catches below
                    // drop the frame, leaving the stream wherever reading stopped.
                    byte[] data = new byte[size];
                    ByteBuffer temp2 = ByteBuffer.allocate(size);
                    readFully(temp2);
                    System.arraycopy(temp2.array(), 0, data, 0, size);
                    this.mSocketListener.onData(data);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            // A key that is neither connectable nor readable ends the thread.
            throw new IOException("Common read error");
        }
    }

    public void close() {
        this.toExit = true;
    }

    @Override
    public void run() {
        try {
            // A return of 0, as after a wakeup, ends the loop normally without onError.
            while (this.seletor.select() > 0) {
                CometLogger.acquireWakeLock(this.context);
                Set<SelectionKey> keySet = this.seletor.selectedKeys();
                for (SelectionKey key : keySet) {
                    handleKey(key);
                }
                // The selector never removes handled keys from this set, so without clearing they
                // would be handled again.
                keySet.clear();
                if (this.toExit) {
                    // Thrown to reuse the catch below, so a user close also reports onError(4).
                    throw new RuntimeException("Socket is closed by user");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.mSocketListener.onError(4);
        } finally {
            CometLogger.releaseWakeLock();
        }
    }
}

/*
 * Synchronous BlockReader: each nextBlock reads from the stream into one reused block on the
 * calling thread, overwriting the previous data; releaseBlock does nothing and close closes the
 * stream.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read from a stream,block by block, for donwloading
 *
 */
public class StreamBlockReader implements BlockReader {
  private final InputStream source;

  private final DataBlock block;

  public StreamBlockReader(InputStream source, int bufSize)
  {
    this.source = source;
    this.block = new DataBlock(bufSize);
  }

  @Override public DataBlock nextBlock() throws IOException {
    block.bytesRead = source.read(block.data);
    return block;
  }

  @Override public void releaseBlock(DataBlock block) {
  }

  @Override public void close() {
    IoUtils2.safeClose(new Closeable[]{source});
  }
}

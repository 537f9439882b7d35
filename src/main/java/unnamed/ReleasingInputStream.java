/*
 * Wraps an InputStream so that closing it also cancels the HttpCall the stream came from. Every
 * other method delegates to the wrapped stream. With the no-argument constructor there is no
 * source, and the stream falls back to InputStream's defaults and reads as empty.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ReleasingInputStream extends InputStream {
  private InputStream source;
  private HttpCall releaser;

  public ReleasingInputStream() {}

  public ReleasingInputStream(InputStream source, HttpCall releaser) {
    this.source = source;
    this.releaser = releaser;
  }

  @Override
  public int available() throws IOException {
    return source != null ? source.available() : super.available();
  }

  /**
   * Both steps share one try, so a throw from source.close skips the cancel. Any throwable is
   * printed rather than propagated, and super.close still runs.
   */
  @Override
  public void close() throws IOException {
    try {
      if (source != null) {
        source.close();
      }
      if (releaser != null) {
        releaser.cancel();
      }
    } catch (Throwable e) {

      e.printStackTrace();
    }
    super.close();
  }

  @Override
  public synchronized void mark(int readlimit) {
    if (source != null) {
      source.mark(readlimit);
    } else {
      super.mark(readlimit);
    }
  }

  @Override
  public boolean markSupported() {
    return source != null ? source.markSupported() : super.markSupported();
  }

  @Override
  public int read() throws IOException {
    // With no source this reports end of stream at once. The array reads in InputStream end up
    // calling this method, so with no source they also return -1.
    return source != null ? source.read() : -1;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return source != null ? source.read(b) : super.read(b);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return source != null ? source.read(b, off, len) : super.read(b, off, len);
  }

  @Override
  public synchronized void reset() throws IOException {
    if (source != null) {
      source.reset();
    } else {
      super.reset();
    }
  }

  @Override
  public long skip(long byteCount) throws IOException {
    return source != null ? source.skip(byteCount) : super.skip(byteCount);
  }
}

/*
 * A Connection that also exposes its response body stream and can be aborted.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface StreamConnection extends Connection {
  InputStream getInputStream() throws IOException;
  void abort();
}

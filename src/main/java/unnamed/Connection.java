/*
 * Minimal contract for a response: status code, single header lookup by name, and disconnect.
 */
package unnamed;

import java.io.IOException;

public interface Connection {
  int getResponseCode() throws IOException;
  String getHeader(String key);
  void disconnect();
}

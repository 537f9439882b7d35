/*
 * Opens a Connection for a URL with the given request headers; failures to open surface as
 * IOException.
 */
package unnamed;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface ConnectionFactory {
  Connection connect(String url, List<HttpHeader> headers) throws IOException;
}

/*
 * Opens a StreamConnection for a URL with a start offset and extra request headers; failures
 * surface as IOException.
 */
package unnamed;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface RangeConnectionFactory
{
  StreamConnection connectRange(int startOffset, String url, List<HttpHeader> headers) throws IOException;
}

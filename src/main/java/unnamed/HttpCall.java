/*
 * Contract for an HTTP request that can be executed, cancelled or waited on.
 */
package unnamed;

import java.io.IOException;

public interface HttpCall {
    void cancel();

    HttpResponse3 execute() throws IOException;

    boolean waitFor(long millis);
}

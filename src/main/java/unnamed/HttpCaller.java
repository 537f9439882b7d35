/*
 * Executes a Request2 into an HttpCall; a nested factory creates callers.
 */
package unnamed;

import java.io.IOException;

public interface HttpCaller {
    HttpCall execute(Request2 request) throws IOException;

    public interface CallerFactory {
        HttpCaller create();
    }
}

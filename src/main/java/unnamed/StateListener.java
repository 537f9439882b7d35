/*
 * Receives connection lifecycle events (connecting, response, open, close) and app state changes.
 */
package unnamed;

import okhttp3.Response;

public interface StateListener {

    void onConnecting();

    void onStateChanged(AppState appState);

    void onResponse(Response response);

    void onOpen();

    void onClose();
}

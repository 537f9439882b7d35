/*
 * Answers the updater's request with the request itself.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The updater's request step. No update-policy service answers for this app, so the request
 * itself is the answer: the need_update flag and uri the updater asked with stand.
 */
public class Requester {
    private final Context context;

    public Requester(Context context) {
        this.context = context;
    }

    public Bundle request(Bundle request) {
        // The same Bundle object comes back, not a copy.
        return request;
    }
}

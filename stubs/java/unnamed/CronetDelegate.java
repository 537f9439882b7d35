package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the native Cronet (ttnet) client, a vendor library with no public artifact. Its
 * native engine is not here, so every request fails and the stack falls back to its default client.
 */
public final class CronetDelegate {
    private CronetDelegate() {
    }

    public static CronetDelegate create(Context context) {
        return new CronetDelegate();
    }

    public HttpCall execute(Request2 request) throws IOException {
        throw new IOException("native cronet engine not loaded");
    }
}

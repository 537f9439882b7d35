package unnamed;

/**
 * Where the result of a bridge call goes (e.g. back to the calling page).
 */
public interface BridgeCallback {
    void onResult(BridgeResult result);
}

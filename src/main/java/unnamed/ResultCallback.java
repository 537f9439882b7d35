package unnamed;

/**
 * Hears whether a survey dialog was allowed to show.
 */
public interface ResultCallback {
    void onResult(boolean result);
}

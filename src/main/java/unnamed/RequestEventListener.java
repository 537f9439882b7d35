package unnamed;

/**
 * A callback interface for a direct response from a request.
 */
@Deprecated
public interface RequestEventListener {
    @Deprecated
    void onEvent(ResultWrapper result);
}

/*
 * Holds one ApiClient created when the class loads and returns that same instance to every caller.
 */
package unnamed;

/** Hands out the one {@link ApiClient} of the process. */
public final class ApiClientProvider {
    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClientProvider() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }
}

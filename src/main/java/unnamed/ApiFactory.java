/*
 * Passes service creation for a base URL and service interface, and interceptor registration,
 * straight to RetrofitManager.
 */
package unnamed;

/**
 * The account and app code's way to the network stack: services on a base URL, and interceptors that
 * every request passes (RetrofitManager underneath).
 */
public final class ApiFactory {
    private ApiFactory() {
    }

    public static <S> S createService(String baseUrl, Class<S> service) {
        return RetrofitManager.createService(baseUrl, service);
    }

    public static void register(Interceptor2 interceptor) {
        RetrofitManager.addInterceptor(interceptor);
    }
}

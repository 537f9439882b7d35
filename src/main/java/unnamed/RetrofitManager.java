/*
 * Caches one Retrofit per base url, each built with the interceptors registered so far and a
 * caller factory that asks CronetProvider for that url's client.
 */
package unnamed;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.CronetProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDKs' entry to the network stack: one {@link Retrofit} per base url, whose calls go through
 * the interceptors added here and then the client {@link CronetProvider} picks for that url.
 */
public final class RetrofitManager {
    private static final Map<String, Retrofit> sRetrofits = new ConcurrentHashMap<>();
    private static final List<Interceptor2> sInterceptors = new CopyOnWriteArrayList<>();

    private RetrofitManager() {
    }

    /** Adds an interceptor to every request made from now on. */
    public static void addInterceptor(Interceptor2 interceptor) {
        if (interceptor == null) return;
        sInterceptors.add(interceptor);
        // Drops every cached Retrofit so the next getRetrofit rebuilds with the new list;
        // instances callers already hold keep the old one.
        sRetrofits.clear();
    }

    public static Retrofit getRetrofit(final String baseUrl) {
        Retrofit retrofit = sRetrofits.get(baseUrl);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl)
                    .callerFactory(new HttpCaller.CallerFactory() {
                        @Override
                        public HttpCaller create() {
                            // Asked each time a caller is needed, so the client is looked up per
                            // call rather than fixed at build.
                            return CronetProvider.getClient(baseUrl);
                        }
                    });
            // Interceptors are added in registration order.
            for (Interceptor2 interceptor : sInterceptors) builder.addInterceptor(interceptor);
            retrofit = builder.build();
            sRetrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    public static <S> S createService(String baseUrl, Class<S> service) {
        // A null or empty base url yields null rather than a service.
        if (baseUrl == null || baseUrl.isEmpty()) return null;
        return getRetrofit(baseUrl).create(service);
    }
}

/*
 * Intercepts a Request2, optionally with an existing response, returning a response.
 */
package unnamed;

public interface RequestInterceptor {
    HttpResponse3 intercept(Request2 request);

    HttpResponse3 intercept(Request2 request, HttpResponse3 response);
}

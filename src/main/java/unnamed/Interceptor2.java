/*
 * Defines one step of the request chain: intercept gets the chain, reads its current request, and
 * either returns its own response or passes a possibly changed request to proceed, which runs the
 * later steps.
 */
package unnamed;

import com.bytedance.retrofit2.RequestCallback;
import com.bytedance.retrofit2.Response;

/**
 * A step of the request chain of a {@link com.bytedance.retrofit2.Call2}: it may change the request
 * before passing it on with {@link Chain#proceed}, or answer it itself.
 */
public interface Interceptor2 {
    Response<?> intercept(Chain chain) throws Exception;

    interface Chain {
        Request2 request();

        Response<?> proceed(Request2 request) throws Exception;

        RequestCallback metrics();
    }
}

/*
 * Adds extra headers, chosen by HeaderRuleMatcher from the request's URL and existing headers,
 * before the request goes on down the chain. A null match sends the request unchanged; otherwise a
 * copy with the same URL, method, body and tag is sent with the rule headers appended.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderRuleInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // apply header rules
        Request originRequest = chain.request();
        String url = originRequest.url().toString();
        Map<String, List<String>> originHeaders = originRequest.headers().toMultimap();
        Map<String, String> ruleHeaders = HeaderRuleMatcher.matchHeaders(url, originHeaders);
        if (ruleHeaders == null)
        {
            return chain.proceed(originRequest);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(originRequest.url());
        builder.method(originRequest.method(), originRequest.body());
        builder.tag(originRequest.tag());
        Headers.Builder headersBuilder = originRequest.headers().newBuilder();
        for (Map.Entry<String, String> ruleHeader : ruleHeaders.entrySet()) {
            // add appends rather than replaces, so a rule header whose name is already present is
            // sent twice.
            headersBuilder.add(ruleHeader.getKey(), ruleHeader.getValue());
        }
        builder.headers(headersBuilder.build());
        return chain.proceed(builder.build());
    }
}

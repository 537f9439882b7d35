/*
 * Parses one service method's annotations at construction: the HTTP verb and relative URL, the
 * multipart, form and streaming flags, the call adapter and the response converter. toRequest then
 * walks each call's arguments against their parameter annotations to assemble the URL, query,
 * headers and body. toOkHttp bridges RequestBody3 bodies into OkHttp parts. Parse errors throw
 * IllegalArgumentException on the method's first use.
 */
package com.bytedance.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import unnamed.AddCommonParam;
import unnamed.Body;
import unnamed.ExtraInfo;
import unnamed.FieldMap;
import unnamed.FormUrlEncoded;
import unnamed.Get;
import unnamed.Header3;
import unnamed.HeaderList;
import unnamed.HeaderRuleMatcher;
import unnamed.HttpCaller;
import unnamed.MaxLength;
import unnamed.Multipart;
import unnamed.PartMap;
import unnamed.Post;
import unnamed.Query;
import unnamed.QueryMap;
import unnamed.Request2;
import unnamed.RequestBody3;
import unnamed.RequestInterceptor;
import unnamed.ResponseBody;
import unnamed.Streaming;
import unnamed.Url;

/**
 * One method of a service interface: reads its annotations once and builds a {@link Request2} from
 * each call's arguments, and converts the response body to the method's type.
 */
final class ServiceMethod<T> {
    final Retrofit retrofit;
    final HttpCaller.CallerFactory callFactoryProvider;
    final RequestInterceptor interceptor;
    final CallAdapter<?> callAdapter;
    private final Converter<ResponseBody, T> responseConverter;
    private final Method method;
    private final String httpMethod;
    private final String relativeUrl;
    private final boolean multipart;
    private final boolean formEncoded;
    private final boolean streaming;
    private final Annotation[][] parameterAnnotations;
    private final Type[] parameterTypes;

    ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        this.method = method;
        this.callFactoryProvider = retrofit.callerFactory;
        this.interceptor = retrofit.requestInterceptor;
        Annotation[] methodAnnotations = method.getAnnotations();
        String verb = null;
        String url = "";
        // When both @Get and @Post appear, whichever comes later in getAnnotations wins; having
        // both is not an error.
        for (Annotation a : methodAnnotations) {
            if (a instanceof Get) {
                verb = "GET";
                url = ((Get) a).value();
            } else if (a instanceof Post) {
                verb = "POST";
                url = ((Post) a).value();
            }
        }
        if (verb == null) throw new IllegalArgumentException("HTTP method annotation is required (e.g., @Get, @Post): " + method);
        this.httpMethod = verb;
        this.relativeUrl = url;
        this.multipart = Utils.isAnnotationPresent(methodAnnotations, Multipart.class);
        this.formEncoded = Utils.isAnnotationPresent(methodAnnotations, FormUrlEncoded.class);
        this.streaming = Utils.isAnnotationPresent(methodAnnotations, Streaming.class);
        this.parameterAnnotations = method.getParameterAnnotations();
        this.parameterTypes = method.getGenericParameterTypes();
        // The adapter is chosen first because the response converter is looked up for the
        // adapter's responseType, not the raw return type.
        this.callAdapter = retrofit.callAdapter(method.getGenericReturnType(), methodAnnotations);
        this.responseConverter = retrofit.responseBodyConverter(callAdapter.responseType(), methodAnnotations);
    }

    T toResponse(ResponseBody body) throws IOException {
        return responseConverter.convert(body);
    }

    @SuppressWarnings("unchecked")
    Request2 toRequest(Object[] args) throws IOException {
        String url = relativeUrl;
        boolean addCommonParams = false;
        Object tag = null;
        List<Header3> headers = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        RequestBody3 body = null;
        RequestBody rawBody = null;
        // The proxy passes a null args array for a method without parameters.
        int count = args == null ? 0 : args.length;
        for (int i = 0; i < count; i++) {
            Object arg = args[i];
            // A parameter may carry several annotations and each is applied in turn; a later
            // body-making annotation overwrites an earlier body.
            for (Annotation a : parameterAnnotations[i]) {
                if (a instanceof Url) {
                    // A null @Url keeps the annotation's relative URL; an absolute value replaces
                    // the base in resolve.
                    if (arg != null) url = String.valueOf(arg);
                } else if (a instanceof AddCommonParam) {
                    // Only Boolean.TRUE turns common params on; null or false leaves them off.
                    addCommonParams = Boolean.TRUE.equals(arg);
                } else if (a instanceof ExtraInfo) {
                    tag = arg;
                } else if (a instanceof HeaderList) {
                    if (arg != null) headers.addAll((List<Header3>) arg);
                } else if (a instanceof QueryMap) {
                    if (arg != null) {
                        for (Map.Entry<String, ?> e : ((Map<String, ?>) arg).entrySet()) {
                            appendPair(query, e.getKey(), e.getValue(), ((QueryMap) a).encode());
                        }
                    }
                } else if (a instanceof Query) {
                    // A list repeats the key: @Query("id") with [1, 2] adds "id=1&id=2", while
                    // Header3 items supply their own name and value. Query values are always
                    // encoded.
                    if (arg instanceof List) {
                        for (Object h : (List<?>) arg) {
                            if (h instanceof Header3) appendPair(query, ((Header3) h).getName(), ((Header3) h).getValue(), true);
                            else appendPair(query, ((Query) a).value(), h, true);
                        }
                    } else if (arg != null) {
                        appendPair(query, ((Query) a).value(), arg, true);
                    }
                } else if (a instanceof Body) {
                    if (arg == null) throw new IllegalArgumentException("Body parameter value must not be null.");
                    // The converter is looked up on every call, using the parameter's declared
                    // type and all the method's annotations.
                    Converter<Object, RequestBody3> c = retrofit.requestBodyConverter(parameterTypes[i], parameterAnnotations[i], method.getAnnotations());
                    body = c.convert(arg);
                } else if (a instanceof FieldMap) {
                    FormBody.Builder form = new FormBody.Builder();
                    if (arg != null) {
                        for (Map.Entry<String, ?> e : ((Map<String, ?>) arg).entrySet()) {
                            // Entries with a null key or value are dropped. The encode flag picks
                            // add, which encodes, over addEncoded, which takes the text as already
                            // encoded.
                            if (e.getKey() == null || e.getValue() == null) continue;
                            if (((FieldMap) a).encode()) form.add(e.getKey(), String.valueOf(e.getValue()));
                            else form.addEncoded(e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                    rawBody = form.build();
                } else if (a instanceof PartMap) {
                    MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (arg != null) {
                        for (Map.Entry<String, RequestBody3> e : ((Map<String, RequestBody3>) arg).entrySet()) {
                            // Parts carry no filename; each RequestBody3 is bridged to OkHttp
                            // through toOkHttp.
                            parts.addFormDataPart(e.getKey(), null, toOkHttp(e.getValue()));
                        }
                    }
                    rawBody = parts.build();
                } else if (a instanceof MaxLength) {
                    // the response is read whole; the limit is the server's to keep
                }
            }
        }
        // Either map body or a @Body value satisfies this check for multipart and form methods.
        if ((multipart || formEncoded) && rawBody == null && body == null) {
            throw new IllegalArgumentException((multipart ? "Multipart" : "Form-encoded") + " method must contain at least one @PartMap/@FieldMap: " + method);
        }
        String full = resolve(retrofit.baseUrl, url);
        if (query.length() > 0) full += (full.indexOf('?') < 0 ? "?" : "&") + query;
        // Runs on the finished URL, query included; the flag tells the matcher whether the verb is
        // POST.
        if (addCommonParams) full = HeaderRuleMatcher.addCommonParams(full, "POST".equals(httpMethod));
        return new Request2(httpMethod, full, headers, body, rawBody, 0, 0, true, 0, streaming, tag, null, null);
    }

    private static void appendPair(StringBuilder query, String name, Object value, boolean encode) throws IOException {
        // Null names or values are skipped without adding a separator. Encoding follows form
        // rules, so "a b" becomes "a+b"; the UTF-8 charset lookup is why this declares
        // IOException.
        if (name == null || value == null) return;
        if (query.length() > 0) query.append('&');
        String v = String.valueOf(value);
        query.append(encode ? URLEncoder.encode(name, "UTF-8") : name).append('=')
                .append(encode ? URLEncoder.encode(v, "UTF-8") : v);
    }

    static String resolve(String base, String url) {
        if (url == null || url.isEmpty()) return base;
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        if (base.endsWith("/") && url.startsWith("/")) return base + url.substring(1);
        if (!base.endsWith("/") && !url.startsWith("/")) return base + "/" + url;
        return base + url;
    }

    static RequestBody toOkHttp(final RequestBody3 body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // MediaType.parse returns null for text it cannot parse, which leaves the part
                // untyped.
                return body.contentType() == null ? null : MediaType.parse(body.contentType());
            }

            @Override
            public long contentLength() {
                // -1 passes through as an unknown length.
                return body.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                OutputStream out = sink.outputStream();
                // Writes through the sink's stream view and flushes into the sink; closing the
                // sink is left to OkHttp.
                body.writeTo(out);
                out.flush();
            }
        };
    }
}

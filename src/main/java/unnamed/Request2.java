package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public final class Request2 {
    private final String method;
    private final String url;
    private final List<Header3> headers;
    private final RequestBody3 body;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean retryable;
    private final boolean streaming;
    private final int priority;
    private Object tag;
    private int retryCount;
    private String alias;
    private Map<Class<?>, Object> typedTags;
    private com.bytedance.retrofit2.RequestCallback callback;
    private final RequestBody rawBody;

    public Request2(String method, String url, List<Header3> headers, RequestBody3 body, RequestBody rawBody, int connectTimeoutMillis, int readTimeoutMillis, boolean retryable, int priority, boolean streaming, Object tag, String alias, Map<Class<?>, Object> typedTags) {
        this.retryCount = 0;
        if (method == null) {
            throw new NullPointerException("Method must not be null.");
        } else if (url == null) {
            throw new NullPointerException("URL must not be null.");
        } else {
            this.method = method;
            this.url = url;
            if (headers == null) {
                this.headers = Collections.emptyList();
            } else {
                this.headers = Collections.unmodifiableList(new ArrayList(headers));
            }

            this.body = body;
            this.rawBody = rawBody;
            this.connectTimeout = connectTimeoutMillis;
            this.readTimeout = readTimeoutMillis;
            this.retryable = retryable;
            this.priority = priority;
            this.streaming = streaming;
            this.tag = tag;
            this.alias = alias;
            this.typedTags = typedTags;
        }
    }

    Request2(Request2.Builder builder) {
        this.retryCount = 0;
        if (builder.url == null) {
            throw new NullPointerException("URL must not be null.");
        } else {
            this.url = builder.url;
            if (builder.method == null) {
                throw new NullPointerException("Method must not be null.");
            } else {
                this.method = builder.method;
                if (builder.headers == null) {
                    this.headers = Collections.emptyList();
                } else {
                    this.headers = Collections.unmodifiableList(new ArrayList(builder.headers));
                }

                this.body = builder.body;
                this.rawBody = builder.rawBody;
                this.connectTimeout = builder.connectTimeout;
                this.readTimeout = builder.readTimeout;
                this.retryable = builder.retryable;
                this.streaming = builder.streaming;
                this.priority = builder.priority;
                this.tag = builder.tag;
                this.alias = builder.alias;
                this.callback = builder.callback;
                this.typedTags = builder.typedTags;
            }
        }
    }

    private static URI parseUriWithoutQuery(String url) throws RuntimeException {
        if (url != null && !url.isEmpty()) {
            try {
                int i = url.indexOf("?");
                if (i > 0) {
                    url = url.substring(0, i);
                }

                return URI.create(url);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    // Retries without control and whitespace characters, then without the query
    private static URI parseUri(String url) throws RuntimeException {
        if (url != null && !url.isEmpty()) {
            try {
                return new URI(url);
            } catch (URISyntaxException e) {
                try {
                    return URI.create(url.replaceAll("[\\u0000-\\u001F\\u007F-\\u009F\\p{javaWhitespace}]", ""));
                } catch (Exception e1) {
                    return parseUriWithoutQuery(url);
                }
            }
        } else {
            return null;
        }
    }

    public String getMethod() {
        return this.method;
    }

    public Header3 findHeader(String name) {
        if (name != null && this.headers != null) {
            Iterator iterator = this.headers.iterator();

            Header3 h;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                h = (Header3)iterator.next();
            } while(!name.equalsIgnoreCase(h.getName()));

            return h;
        } else {
            return null;
        }
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCallback(com.bytedance.retrofit2.RequestCallback callback) {
        this.callback = callback;
    }

    public String getUrl() {
        return this.url;
    }

    public List<Header3> getHeaders(String name) {
        ArrayList<Header3> result = null;
        if (name != null && this.headers != null) {
            Iterator iterator = this.headers.iterator();

            while(true) {
                Header3 h;
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    h = (Header3)iterator.next();
                } while(!name.equalsIgnoreCase(h.getName()));

                if (result == null) {
                    result = new ArrayList();
                }

                result.add(h);
            }
        } else {
            return result;
        }
    }

    public RequestBody3 getBody() {
        return this.rawBody != null ? com.bytedance.retrofit2.RequestBodyConverter.convert(this.rawBody) : this.body;
    }

    public List<Header3> getHeaders() {
        return this.headers;
    }

    public RequestBody getRawBody() {
        return this.rawBody;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public Object getTag() {
        return tag;
    }

    public int getPriority() {
        return priority;
    }

    public Request2.Builder newBuilder() {
        return new Request2.Builder(this);
    }

    public String getHost() {
        URI uri = parseUri(this.url);
        return uri == null ? null : uri.getHost();
    }

    public com.bytedance.retrofit2.RequestCallback getCallback() {
        return this.callback;
    }

    public String getPath() {
        URI uri = parseUri(this.url);
        return uri == null ? null : uri.getPath();
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public static class Builder {
        String url;
        String method;
        List<Header3> headers;
        RequestBody3 body;
        int connectTimeout;
        int readTimeout;
        boolean retryable;
        boolean streaming;
        int priority;
        Object tag;
        String alias;
        com.bytedance.retrofit2.RequestCallback callback;
        Map<Class<?>, Object> typedTags;
        RequestBody rawBody;

        public Builder() {
            this.method = "GET";
        }

        Builder(Request2 request2) {
            this.method = request2.method;
            this.url = request2.url;
            this.headers = new LinkedList();
            this.headers.addAll(request2.headers);
            this.body = request2.body;
            this.rawBody = request2.rawBody;
            this.connectTimeout = request2.connectTimeout;
            this.readTimeout = request2.readTimeout;
            this.retryable = request2.retryable;
            this.streaming = request2.streaming;
            this.priority = request2.priority;
            this.tag = request2.tag;
            this.alias = request2.alias;
            this.callback = request2.callback;
            this.typedTags = request2.typedTags;
        }

        public Request2.Builder setUrl(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            } else {
                this.url = url;
                return this;
            }
        }

        public Request2.Builder setHeaders(List<Header3> headers) {
            this.headers = headers;
            return this;
        }


        public Request2 build() {
            if (this.url == null) {
                throw new IllegalStateException("url == null");
            } else {
                return new Request2(this);
            }
        }
    }
}

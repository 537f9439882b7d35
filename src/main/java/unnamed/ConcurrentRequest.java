/*
 * Races one request across several host variants and keeps the first acceptable answer. The
 * constructor rewrites the request URL onto each alternative host. execute() posts a connect task,
 * and a handler on a shared background looper schedules one more attempt every connect interval,
 * or at once after an early failure. The first attempt with an acceptable status becomes
 * winnerConnection and releases the latch that execute() waits on for at most maxWaitMillis;
 * losing attempts are disconnected and recorded as UrlError entries. All attempt state (urlIndex,
 * connections, winnerConnection, errors) is changed under lock.
 */
package unnamed;

import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.reflect.Reflect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to several hosts for the same request concurrently and uses the first acceptable response.
 */
class ConcurrentRequest implements WeakHandler.IHandler, HttpCall {

    private static final String LOG_TAG = "hl";
    /**
     * One thread shared by every instance and started in the static block; its looper delivers the
     * connect messages of all requests.
     */
    private static HandlerThread handlerThread = new HandlerThread("Concurrent-Handler");
    /**
     * Static, so once handleStatus sets it after a successful request it stays true for every
     * later instance and is passed to getHeaders.
     */
    private static boolean shouldRetry = false;
    private static Class cronetExceptionClass;

    static {
        try {
            // Loaded by name so tryConnect can test exceptions against it with isInstance; if
            // loading fails the field stays null and that error-code check is skipped.
            cronetExceptionClass = Class.forName("com.ttnet.org.chromium.net.impl.NetworkExceptionImpl");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        handlerThread.start();
    }

    private String currentUrl;
    private String responseContentType;
    private long connectIntervalMillis;
    /**
     * Volatile because waitFor writes it from the caller's thread; each connection opened later
     * uses the value current at that moment.
     */
    private volatile long throttleSpeed = 0;
    private String transactionId;
    private String requestTag;
    private long startTimeMillis;
    private long maxWaitMillis;

    private boolean retryEnabled = false;
    private volatile boolean canceled = false;
    private RequestItem requestInfo = RequestItem.create();
    private Request2 request;
    private com.bytedance.retrofit2.RequestCallback retrofitRequest;
    private List<String> urls = new ArrayList<>();

    private final Object lock = new Object();
    /**
     * Index of the next URL to try; read and advanced only under lock in tryConnect.
     */
    private volatile AtomicInteger urlIndex = new AtomicInteger(0);
    /**
     * Attempts still in flight. cleanupConnections sets it to null, so every later use checks for
     * null and new connections are simply not tracked.
     */
    private List<HttpURLConnection> connections = new CopyOnWriteArrayList<>();
    /**
     * Set once under lock by the first attempt with an acceptable status; afterwards connect()
     * replaces it only when a retry reconnects.
     */
    private volatile HttpURLConnection winnerConnection = null;
    private WeakHandler handler;
    private List<UrlError> errors = new CopyOnWriteArrayList<>();
    private String traceCode;
    /**
     * Count of one, released by the winner, by the last failure, by a matching error code, by
     * cancel or by execute itself after its wait; once it is zero, tryConnect starts nothing new.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public ConcurrentRequest(Request2 request, List<String> alternatives, String tag) {
        Logger.d(LOG_TAG, "Request url: " + request.getUrl());
        this.request = request;
        this.retrofitRequest = request.getCallback();
        this.currentUrl = request.getUrl();
        Uri host = Uri.parse(currentUrl);
        String scheme = host.getScheme();
        String origin = scheme + "://" + host.getHost();

        int index = 0;
        String query = host.getQuery();
        for (String alternative : alternatives) {
            String hostUrl = scheme + "://" + alternative;
            String url = currentUrl.replaceFirst(origin, hostUrl);
            if (!TextUtils.isEmpty(query)) {
                if (!query.contains("concurrent=")) {
                    url += "&concurrent=" + index;
                }
                if (index > 0) {
                    if (!query.contains("is_retry=")) {
                        url += "&is_retry=" + 1;
                    }
                }
            }
            urls.add(url);
            index ++;
        }
        // At least two alternatives are expected; the assert is checked only when assertions are
        // enabled.
        assert urls.size() >= 2;
        transactionId = UUID.randomUUID().toString();
        requestTag = tag;
        connectIntervalMillis = ConcurrentConfig.getInstance().getConnectInterval();
        computeMaxWaitTime(request);
        // The interval is held in seconds, which is why it is multiplied by 1000 for the log and
        // for message delays.
        Logger.d(LOG_TAG, "Request max wait time milliseconds: " + maxWaitMillis
                + ", connect interval milliseconds: " + connectIntervalMillis * 1000L);

        if (retrofitRequest != null) {
            retrofitRequest.transactionId = transactionId;
            retrofitRequest.concurrent = true;
            requestInfo.endTime = retrofitRequest.requestEndTime;
            requestInfo.startTime = retrofitRequest.requestStartTime;
        }
        startTimeMillis = System.currentTimeMillis();
        requestInfo.connectTime = startTimeMillis;
        requestInfo.priority = 0;
        // fromCache follows isRetryable and is later passed as the flag of every PriorityTask this
        // request posts.
        if (request.isRetryable()) {
            requestInfo.fromCache = true;
        } else {
            requestInfo.fromCache = false;
        }
        if (request.getTag() instanceof RequestParams2) {
            requestInfo.payload = (RequestParams2) request.getTag();
            retryEnabled = requestInfo.payload.useKeepAlive;
        }
        // Messages sent through this handler run handleMsg on the shared thread; the handler
        // refers back to this instance.
        handler = new WeakHandler(handlerThread.getLooper(), this);
    }

    /**
     * When needsRetry asks for it, this opens a new connection to request.getUrl(), the original
     * URL rather than the winning host, and returns that new status instead of the first one.
     */
    private int handleStatus(int statusCode) throws IOException {
        if (ConnectionUtils.needsRetry(winnerConnection, requestInfo, statusCode)) {
            // reconnect as a retry
            return connect(true);
        }
        if (requestInfo.success) {
            shouldRetry = true;
        }
        return statusCode;
    }

    /**
     * Disconnects any current winner before replacing it. If opening fails, the error is reported,
     * the request is marked canceled and the failure is rethrown as an IOException; a non-IO
     * exception keeps its message and cause but is not itself the cause.
     */
    private int connect(boolean retry) throws IOException {
        if (winnerConnection != null) {
            winnerConnection.disconnect();
        }
        String url = request.getUrl();
        try {
            winnerConnection = ConnectionUtils.openConnection(url, request, requestInfo, throttleSpeed);
            if (retry) {
                requestInfo.finished = true;
                winnerConnection.addRequestProperty("x-tt-bdturing-retry", "1");
            }
        } catch (Exception e) {
            ConnectionUtils.reportError(url, startTimeMillis, requestInfo, traceCode, e, winnerConnection, retrofitRequest);
            canceled = true;
            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                throw new IOException(e.getMessage(), e.getCause());
            }
        }
        int statusCode = ConnectionUtils.sendRequest(request, winnerConnection);
        return statusCode;
    }

    /**
     * A message starting with "request canceled" passes through unreported. Any other failure is
     * reported first. Then checkRequest may supply a RequestCheckException to return instead;
     * otherwise the result is a RequestIOException carrying requestInfo and traceCode. An empty
     * url falls back to currentUrl.
     */
    private IOException wrapException(Exception e, String url, HttpURLConnection connection) {
        if (e instanceof IOException && e.getMessage() != null
                && e.getMessage().startsWith("request canceled")) {
            return (IOException) e;
        }
        String urlStr = TextUtils.isEmpty(url) ? currentUrl : url;
        ConnectionUtils.reportError(urlStr, startTimeMillis, requestInfo, traceCode,
                e, connection, retrofitRequest);
        String message = e.getMessage();
        try {
            ConnectionUtils.checkRequest(retryEnabled, message);
        } catch (RequestCheckException x) {
            return x;
        }
        return new RequestIOException(e, requestInfo, traceCode);
    }

    private ResponseBody createResponseBody(final HttpURLConnection connection) throws IOException {
        if (connection == null) {
            return null;
        }
        // A zero content length cancels the whole request, which disconnects the winner and may
        // record stats, and returns no body.
        if (connection.getContentLength() == 0) {
            cancel();
            return null;
        }
        // The body reads lazily from the winner; its stream is wrapped together with this call so
        // reading can end the exchange.
        return new ResponseBody() {
            @Override
            public String contentType() {
                return ConnectionUtils.getHeader(connection, "Content-Type");
            }

            @Override
            public long length() {
                return connection.getContentLength();
            }

            @Override
            public InputStream byteStream() throws IOException {
                InputStream inputStream = null;
                try {
                    inputStream = ResponseStreams.wrap(connection.getInputStream(),
                            connection.getHeaderFields(), false, retrofitRequest);
                } catch (Exception e) {
                    // If the input stream cannot be opened, an HttpStatusException carries the
                    // code and reason, unless error responses are allowed, in which case the error
                    // stream is returned instead.
                    if (!ConnectionUtils.isErrorResponseAllowed(requestInfo)) {
                        String reason = connection.getResponseMessage();
                        String info = "reason = " + (reason == null ? "" : reason) + "  exception = " + e.getMessage();
                        throw new HttpStatusException(connection.getResponseCode(), info);
                    } else {
                        inputStream = connection.getErrorStream();
                    }
                }
                return new ReleasingInputStream(inputStream, ConcurrentRequest.this);
            }
        };
    }

    /**
     * Example: maxSize 5000 gives 6000; with maxSize 0, readTimeout 10000 and connectTimeout 5000
     * give 16000; if either timeout is not positive, the default read plus connect timeouts plus
     * 1000 are used.
     */
    private void computeMaxWaitTime(Request2 request) {
        maxWaitMillis = HeaderRuleMatcher.getDefaultReadTimeout()
                + HeaderRuleMatcher.getDefaultConnectTimeout();
        if (request.getTag() instanceof RequestParams2) {
            RequestParams2 param = (RequestParams2) request.getTag();
            if (param.maxSize > 0) {
                maxWaitMillis = param.maxSize;
            } else {
                if (param.readTimeout > 0 && param.connectTimeout > 0) {
                    maxWaitMillis = param.readTimeout + param.connectTimeout;
                }
            }
        }
        maxWaitMillis +=  1000;
    }

    /**
     * Checks in order: 2xx wins; a "1" in the 5xx source header wins; a 3xx to 5xx status wins
     * when HTTP error retry is off; otherwise the next host is tried unless the code matches a
     * configured error code. Example: 503 with retry on and no match means try the next host.
     */
    private static boolean shouldTryNext(int statusCode, String apiSource, String requestTag) {
        if (statusCode >= 200 && statusCode < 300) {
            return false;
        }
        if (apiSource != null && apiSource.equals("1")) {
            return false;
        }
        if (statusCode >= 300 && statusCode < 600) {
            if (!ConcurrentConfig.getInstance().isHttpErrorRetryEnabled()) {
                return false;
            }
        }
        return !ConcurrentConfig.getInstance().matchesErrorCode(statusCode, requestTag);
    }

    /**
     * Message 0 turns into postConnectTask when it fires, and that posts the next delayed message.
     * The chain ends when tryConnect finds no URL left, a winner or a released latch, and clears
     * all messages.
     */
    private void scheduleConnect(long afterSec) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = this;
        handler.sendMessageDelayed(msg, afterSec * 1000);
    }

    private void postConnectTask() {
        // Each attempt runs as an immediate-priority task on the request manager, not on the
        // handler thread, so a slow host never blocks the handler.
        PriorityTask task = new PriorityTask("Concurrent-Call", PriorityLevels.Priority.IMMEDIATE, 0, () -> {
            tryConnect();
        }, requestInfo.fromCache);
        RequestManager.getInstance().enqueue(task);
        scheduleConnect(connectIntervalMillis);
    }

    /**
     * Message 1 runs retryPendingConnect on the handler thread without delay.
     */
    private void sendConnectMessage() {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * Replaces the pending delayed connect with an immediate one; postConnectTask then schedules a
     * fresh delayed follow-up.
     */
    private void retryPendingConnect() {
        if (handler.obtainMessage(0) != null) {
            handler.removeMessages(0);
            postConnectTask();
        }
    }

    /**
     * Removing every message first stops further attempts. Each remaining attempt is recorded as a
     * UrlError before it is disconnected. execute removes the winner from the list beforehand so
     * it survives.
     */
    private void cleanupConnections() {
        Logger.d(LOG_TAG, "cleanupMessagesAndPendingConnections");
        handler.removeCallbacksAndMessages(null);
        synchronized (lock) {
            if (connections != null) {
                for (HttpURLConnection connection : connections) {
                    if (connection != null) {
                        UrlError err = new UrlError(connection.getURL().getHost(),
                                new IOException("Connection disconnected because of winner connection has decided."));
                        errors.add(err);
                        connection.disconnect();
                        connections.remove(connection);
                    }
                }
                connections = null;
            }
        }
    }

    /**
     * Claims the next URL under lock, sends outside the lock so attempts run in parallel, and
     * settles the outcome under lock again.
     */
    private void tryConnect() {
        long start = SystemClock.uptimeMillis();

        HttpURLConnection connection = null;
        String url = null;
        try {
            synchronized (lock) {
                // Nothing is left to do when the URLs are used up, a winner exists or the latch is
                // released; clearing messages also stops the scheduling chain.
                if (urlIndex.get() >= urls.size() || winnerConnection != null || latch.getCount() == 0) {
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                url = urls.get(urlIndex.get());
                Logger.d(LOG_TAG, "ConstructURLConnection and execute index: " + urlIndex.get() + " url: " + url);
                // The index advances before the connection opens; a failure to open moves the
                // next attempt on to the following URL.
                urlIndex.incrementAndGet();
                connection = ConnectionUtils.openConnection(url, request, requestInfo, throttleSpeed);
                connection.setRequestProperty("x-tt-bp-rs", "1");
                connection.setRequestProperty("transaction-id", transactionId);
                if (connections != null) {
                    connections.add(connection);
                }
            }

            int statusCode = ConnectionUtils.sendRequest(request, connection);
            String apiSource = connection.getHeaderField("tt-api-source-5xx");
            boolean shouldTryNext = shouldTryNext(statusCode, apiSource, requestTag);
            // Only the first acceptable attempt wins; a later acceptable one is disconnected and
            // dropped from the list.
            if (!shouldTryNext) {
                synchronized (lock) {
                    if (winnerConnection == null) {
                        winnerConnection = connection;
                        currentUrl = url;
                        latch.countDown();
                    } else {
                        if (connection != null) {
                            connection.disconnect();
                            if (connections != null) {
                                connections.remove(connection);
                            }
                        }
                    }
                }
                return;
            }

            // An unacceptable status still drains the body through readResponseBody, then throws,
            // so the catch below records it like any other failure.
            String reason = connection.getResponseMessage();
            InputStream inputStream = null;
            try {
                int priority = request.getPriority();
                try {
                    inputStream = connection.getInputStream();
                } catch (Exception e) {
                    inputStream = connection.getErrorStream();
                }
                String contentType = ConnectionUtils.getHeader(connection, "Content-Type");
                ConnectionUtils.readResponseBody(false, connection.getHeaderFields(), priority, inputStream, contentType,
                        url, retrofitRequest);
            } catch (Throwable e) {
                e.printStackTrace();
                reason = "reason = " + (reason == null ? "" : reason)
                        + "  exception = " + e.getMessage();
            }
            throw new HttpStatusException(statusCode, reason);
        } catch (IOException e) {
            // An attempt that opened is disconnected and recorded only while connections still
            // exists; one that failed to open is recorded by host when a URL was claimed.
            synchronized (lock) {
                if (connection != null) {
                    connection.disconnect();
                    if (connections != null) {
                        UrlError err = new UrlError(connection.getURL().getHost(), wrapException(e, url, connection));
                        errors.add(err);
                        connections.remove(connection);
                    }
                } else if (connections != null && url != null) {
                    errors.add(new UrlError(Uri.parse(url).getHost(), wrapException(e, url, null)));
                }
                // Once the number of errors reaches the number of URLs, every attempt counts as
                // failed and execute is released. Losers recorded by cleanupConnections add to
                // this count.
                if (errors.size() >= urls.size()) {
                    latch.countDown();
                } else {
                    try {
                        if (cronetExceptionClass != null
                                && cronetExceptionClass.isInstance(e)) {
                            // The internal error code is read by reflection; a configured match
                            // ends the whole race at once with no further hosts tried.
                            int error = (int) Reflect.on(e).call("getCronetInternalErrorCode").get();
                            Logger.d(LOG_TAG, "cronet error code: " + error);
                            if (ConcurrentConfig.getInstance().matchesErrorCode(error, requestTag)) {
                                latch.countDown();
                                return;
                            }
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    // Only a failure within the connect interval triggers an immediate next
                    // attempt; after the interval, the delayed attempt posted earlier has already
                    // fallen due.
                    long elapsed = SystemClock.uptimeMillis() - start;
                    if (elapsed < connectIntervalMillis * 1000L) {
                        sendConnectMessage();
                    }
                }
            }
        }
    }

    /**
     * Waits for a winner, then either reads the whole body at once (non-retryable requests) or
     * returns a streaming body (retryable ones). With no winner, it throws the first recorded
     * error, or a timeout error if none was recorded.
     */
    @Override
    public HttpResponse3 execute() throws IOException {
        if (retrofitRequest != null) {
            retrofitRequest.executeTime = System.currentTimeMillis();
        }
        boolean retry = false;
        if (canceled) {
            throw new IOException("request canceled");
        }

        Logger.d(LOG_TAG, "Execute url: " + currentUrl);
        // checkRequest may throw before any connection is opened.
        ConnectionUtils.checkRequest(retryEnabled, null);

        postConnectTask();
        try {
            // A timeout is not treated specially: the latch is released anyway so late attempts
            // stop, and the winner check below decides the outcome.
            latch.await(maxWaitMillis, TimeUnit.MILLISECONDS);
            latch.countDown();
            synchronized (lock) {
                if (winnerConnection == null) {
                    if (!canceled) {
                        ConcurrentConfig.getInstance().reportResult(requestTag, false);
                    }
                    if (errors != null && errors.size() > 0) {
                        throw errors.get(0).exception;
                    }
                    throw wrapException(new IOException("All urls have been tried and timed out by max wait time."), currentUrl, winnerConnection);
                } else {
                    if (connections != null) {
                        // Taking the winner out of the list keeps cleanupConnections in the
                        // finally block from disconnecting it.
                        connections.remove(winnerConnection);
                    }
                }
            }
        } catch (InterruptedException ex) {
            throw wrapException(ex, currentUrl, winnerConnection);
        } finally {
            cleanupConnections();
        }
        // The error logs include losers disconnected during cleanup, not only real failures.
        synchronized (lock) {
            List<JSONObject> errorLogs = new ArrayList<>();
            for (UrlError urlError : errors) {
                errorLogs.add(urlError.toJson());
            }
            if (retrofitRequest != null) {
                retrofitRequest.errorLogs = errorLogs;
            }
        }
        HttpResponse3 response;
        try {
            ConcurrentConfig.getInstance().reportResult(requestTag, true);
            int statusCode = winnerConnection.getResponseCode();
            // May reconnect to the original URL, so winnerConnection can change here.
            statusCode = handleStatus(statusCode);
            requestInfo.totalBytes = System.currentTimeMillis();
            requestInfo.statusCode = -1;
            traceCode = ConnectionUtils.getTraceCode(winnerConnection, requestInfo, statusCode);
            responseContentType = ConnectionUtils.getHeader(winnerConnection, "Content-Type");
            ResponseBody entity = null;
            if (!request.isRetryable()) {
                int priority = request.getPriority();
                requestInfo.errorMessage = ConnectionUtils.parseContentType(responseContentType);
                byte[] result = ConnectionUtils.readResponseBytes(currentUrl, priority, winnerConnection, startTimeMillis,
                        requestInfo, traceCode, statusCode, retrofitRequest);
                entity = new RequestBody2(responseContentType, result);
            } else {
                // A retryable request returns a streaming body only for 2xx or allowed error
                // responses; any other status drains the body and throws.
                if ((statusCode >= 200 && statusCode < 300) || ConnectionUtils.isErrorResponseAllowed(requestInfo)) {
                    entity = createResponseBody(winnerConnection);
                } else {
                    String reason = winnerConnection.getResponseMessage();
                    InputStream dataInputStream = null;

                    try {
                        int priority = request.getPriority();
                        try {
                            dataInputStream = winnerConnection.getInputStream();
                        } catch (Exception e) {
                            dataInputStream = winnerConnection.getErrorStream();
                        }
                        ConnectionUtils.readResponseBody(false, winnerConnection.getHeaderFields(), priority,
                                dataInputStream, responseContentType, currentUrl, retrofitRequest);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        reason = "reason = " + (reason == null ? "" : reason)
                                + "  exception = " + e.getMessage();
                    }
                    winnerConnection.disconnect();
                    throw new HttpStatusException(statusCode, reason);
                }
            }

            response = new HttpResponse3(currentUrl, statusCode, winnerConnection.getResponseMessage()
                    , ConnectionUtils.getHeaders(winnerConnection, shouldRetry), entity);
            response.setTag(requestInfo);
        } catch (Exception exception) {
            retry = true;
            throw wrapException(exception, currentUrl, winnerConnection);
        } finally {
            // The connection is released here when the body was read fully or when building the
            // response failed; a streaming body leaves it open for the caller.
            if (!request.isRetryable() || retry) {
                ConnectionUtils.releaseConnection(winnerConnection);
            }
        }
        return response;
    }

    /**
     * Stores the throttle value for later connections and applies it to the current winner by
     * reflection; returns false only when that call fails.
     */
    @Override
    public boolean waitFor(long millis) {
        throttleSpeed = millis;
        if (winnerConnection != null) {
            try {
                Reflect.on(winnerConnection).call("setThrottleNetSpeed", new Class[] {long.class}, millis);
            } catch (Throwable tr) {
                tr.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Releases execute's wait and discards losing attempts. A retryable request that had a winner
     * reports stats and timing only on the first cancel, since canceled is set last and blocks
     * repeats.
     */
    @Override
    public void cancel() {
        latch.countDown();
        cleanupConnections();
        synchronized (lock) {
            if (winnerConnection != null) {
                winnerConnection.disconnect();
                if (request.isRetryable()) {
                    if (!canceled) {
                        reportStats();
                        requestInfo.errorMessage = ConnectionUtils.parseContentType(responseContentType);
                        requestInfo.finishTime = System.currentTimeMillis();
                        if (requestInfo.payload == null || requestInfo.payload.reportEnabled)
                        HeaderRuleMatcher.reportTiming(requestInfo.finishTime - startTimeMillis, startTimeMillis, request.getUrl(), traceCode, requestInfo);
                        RequestStatsRecorder.getInstance().record(request.getUrl(), requestInfo.maxAge,
                                requestInfo.expires, requestInfo.errorMessage, requestInfo.contentType);
                    }
                }
            }
        }
        canceled = true;
    }

    public void reportStats() {
        ConnectionUtils.collectStats(winnerConnection, requestInfo, retrofitRequest);
    }

    /**
     * Both message kinds name the request in obj; any throwable is caught so the shared thread
     * keeps running.
     */
    @Override
    public void handleMsg(Message message) {
        if (message == null || !(message.obj instanceof ConcurrentRequest)) {
            return;
        }
        try {
            switch (message.what) {
                case 0: {
                    ((ConcurrentRequest) message.obj).postConnectTask();
                    break;
                }
                case 1: {
                    ((ConcurrentRequest) message.obj).retryPendingConnect();
                    break;
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * One failed or discarded attempt: its host and error, turned into JSON for the error logs; a
     * JSON failure leaves the object partly filled.
     */
    static class UrlError {
        String domain;
        IOException exception;

        UrlError(String domain, IOException exception) {
            this.domain = domain;
            this.exception = exception;
        }

        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("domain", domain);
                object.put("exception", exception.getMessage());
            } catch (JSONException e) {

            }
            return object;
        }
    }
}

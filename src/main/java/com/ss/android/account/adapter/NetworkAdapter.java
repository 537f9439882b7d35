/*
 * Serves the account SDK's ApiClient requests through Retrofit. Each public request method hands
 * its URL, parameters and headers to a matching execute helper, which splits the URL into base and
 * path, creates an INetworkApi service for the base, and builds a Call2. convertResponse then runs
 * that call synchronously and copies status, headers and the sent request into a NetworkResponse2.
 * An empty URL or a missing service yields a null call and therefore a null response, while
 * exceptions from execution propagate to the caller.
 */
package com.ss.android.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Call2;
import com.bytedance.retrofit2.Response;
import com.bytedance.sdk.account.ApiClient;
import com.bytedance.ttnet.INetworkApi;
import com.ss.android.NameValuePair;
import com.ss.android.NetworkResponse2;
import com.ss.android.TTRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.FilePart;
import unnamed.Header3;
import unnamed.HeaderRuleMatcher;
import unnamed.RequestBody3;
import unnamed.RetrofitManager;
import unnamed.StringRequestBody;
import unnamed.UrlParser;

public class NetworkAdapter implements ApiClient {

    @Override
    public int toErrorCode(final Context context, final Throwable e) {
        return 0;
    }

    /**
     * Blocks the calling thread while the call executes; a null call or null response gives null
     * instead of throwing.
     */
    private NetworkResponse2 convertResponse(final Call2<String> call) throws Exception {
        if (call == null ) {
            return null;
        }
        Response<String> response = call.execute();
        if (response == null) {
            return null;
        }
        // These defaults of empty text and -1 remain when the raw response is absent.
        String msg = "";
        int statusCode = -1;
        if (response.raw() != null) {
            msg = response.raw().getUrl();
            statusCode = response.raw().getStatusCode();
        }
        List<NameValuePair> headers = convertHeaders(response.headers());
        NetworkResponse2 result = new NetworkResponse2(msg, statusCode, headers, response.body());
        // The request as actually sent is attached so callers can inspect its method, URL and
        // headers.
        if (call.request() != null) {
            result.setTtRequest(new TTRequest(call.request().getMethod(), call.request().getUrl(),
            convertHeaders(call.request().getHeaders())));
        }
        return result;
    }

    /**
     * Never returns null: a null or empty list gives an empty list, and null headers are skipped,
     * so NetworkResponse2 can always copy the result.
     */
    private List<NameValuePair> convertHeaders(List<Header3> headers) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        if (headers != null && !headers.isEmpty()) {
            for (Header3 header : headers) {
                if (header != null) {
                    nameValuePairs.add(new NameValuePair(header.getName(), header.getValue()));
                }
            }
        }
        return nameValuePairs;
    }

    @Override
    public NetworkResponse2 requestPlain(int retryCount, String requestUrl, List<NameValuePair> headers)
        throws Exception {
        return convertResponse(executeGet(retryCount, requestUrl, headers));
    }

    @Override
    public NetworkResponse2 requestWithSign(int retryCount, String url, Map<String, String> params, String name, String fileName, List<NameValuePair> nameValuePairs) throws Exception {
        // An empty URL returns before the file part is created.
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        // Insertion order is kept: text params first, then the file part, then common params
        // appended later by executeMultipart; a text param whose key equals name is replaced by
        // the file.
        Map<String, RequestBody3> request = new LinkedHashMap<>();
        // Add "text" param
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                request.put(entry.getKey(), new StringRequestBody(entry.getValue()));
            }
        }
        // Add "file" param
        request.put(name, new FilePart(null ,new File(fileName)));
        return convertResponse(executeMultipart(retryCount, url, request, nameValuePairs));
    }

    @Override
    public NetworkResponse2 requestWithMap(int retryCount, String requestUrl, Map<String, String> parameters, List<NameValuePair> headers) throws Exception {
        return convertResponse(executePost(retryCount, requestUrl, parameters, headers));
    }

    private Call2<String> executeGet(final int retryCount, final String url, final List<NameValuePair> headers) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        // The query map is handed to UrlParser.parse and then sent unchanged as the call's query
        // parameters, while the base URL selects the service and the path is relative to it.
        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> pair = UrlParser.parse(url, queryMap);
        String baseUrl = pair.first;
        String path = pair.second;
        INetworkApi service = RetrofitManager.createService(baseUrl, INetworkApi.class);
        List<Header3> realHeaders = new LinkedList<>();

        // Build http headers
        if (headers != null && !headers.isEmpty()) {
            for (NameValuePair header : headers) {
                if (header != null) {
                    realHeaders.add(new Header3(header.getKey(), header.getValue()));
                }
            }
        }

        // Without a service the null call makes convertResponse return null.
        if (service != null) {
            return service.doGet(true, retryCount, path, queryMap, realHeaders, null);
        }
        return null;
    }

    private Call2<String> executePost(final int retryCount, final String url, final Map<String, String> params, final List<NameValuePair> headers) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> pair = UrlParser.parse(url, queryMap);
        String baseUrl = pair.first;
        String path = pair.second;
        INetworkApi service = RetrofitManager.createService(baseUrl, INetworkApi.class);
        List<Header3> realHeaders = new LinkedList<>();

        // Build http headers
        if (headers != null && headers.size() != 0) {
            for (NameValuePair header : headers) {
                if (header != null) {
                    realHeaders.add(new Header3(header.getKey(), header.getValue()));
                }
            }
        }

        // Build request body, adding common params unless told to skip them
        Map<String, String> body = new LinkedHashMap<>();
        // Copying into a new map keeps the caller's params untouched when common params are added.
        if (params != null && !params.isEmpty()) {
            body.putAll(params);
        }
        // For example, a value of "1" skips the common params, while "0" or no entry at all adds
        // them; the flag itself stays in the body.
        String ignoreCommonParam = body.get("account_sdk_ignore_common_param");
        if (!TextUtils.equals(ignoreCommonParam, "1")) {
            HeaderRuleMatcher.putCommonParams(body, true);
        }
        if (service != null) {
            return service.doPost(retryCount, path, queryMap, body, realHeaders, null);
        }

        return null;
    }

    private Call2<String> executeMultipart(final int retryCount, final String url, final Map<String, RequestBody3> params,
                                           final List<NameValuePair> headers) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> pair = UrlParser.parse(url, queryMap);
        String baseUrl = pair.first;
        String path = pair.second;
        INetworkApi service = RetrofitManager.createService(baseUrl, INetworkApi.class);

        List<Header3> realHeaders = new LinkedList<>();
        // Build http headers
        if (headers != null && headers.size() > 0) {
            for (NameValuePair header : headers) {
                realHeaders.add(new Header3(header.getKey(), header.getValue()));
            }
        }
        // Add common params as text parts
        Map<String, String> body = new LinkedHashMap<>();
        // Common params are gathered in a fresh map, then copied into the caller's params as text
        // parts; a key already present is overwritten in place, keeping its original position.
        HeaderRuleMatcher.putCommonParams(body, true);
        if (!body.isEmpty()) {
            Set<Map.Entry<String, String>> entries = body.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (entry == null) {
                    continue;
                }
                params.put(entry.getKey(), new StringRequestBody(entry.getValue()));
            }
        }

        // The same params map, now including common params, becomes the multipart body.
        if (service != null) {
            return service.postMultiPart(retryCount, path, queryMap, params, realHeaders);
        }

        return null;
    }
}

/*
 * Adapts the NetworkClient contract to a Retrofit-style service. parseUrl splits each URL into a
 * base (scheme, host and port) and an encoded path with its query. RetrofitManager then creates a
 * NoteCommonApi for that base, and the call runs synchronously, returning its body as a string.
 * Header maps become Header3 lists, form pairs become an ordered field map, and raw bytes are
 * wrapped with the caller's Content-Type. Both post variants report failures as
 * ResponseCodeException, while get lets exceptions pass through unchanged.
 */
package com.draberen.applogdeviceid;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.ResponseCodeException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.HttpStatusException;
import unnamed.Header3;
import unnamed.RequestBody2;
import unnamed.RetrofitManager;

public class NoteNetworkClient extends NetworkClient {

    /**
     * A null map gives null rather than an empty list; otherwise there is one Header3 per entry,
     * in the map's iteration order.
     */
    private static List<Header3> convertHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        List<Header3> headerList = new ArrayList<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            headerList.add(new Header3(entry.getKey(), entry.getValue()));
        }
        return headerList;
    }

    private static Pair<String, String> parseUrl(String url) throws Exception {
        Uri uri = Uri.parse(url);
        StringBuilder hostSb = new StringBuilder();
        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();
        if (host != null) {
            if (scheme != null) {
                hostSb.append(scheme);
                hostSb.append("://");
            }
            hostSb.append(host);
            // Uri reports -1 when no port is written, so only an explicit port is appended to the
            // base.
            if (port > 0) {
                hostSb.append(':');
                hostSb.append(port);
            }
        }
        String baseUrl = hostSb.toString();
        String path = uri.getEncodedPath();
        String query = uri.getEncodedQuery();
        if (query != null) {
            path += "?" + query;
        }
        return new Pair<>(baseUrl, path);
    }

    @Override
    public String get(String url, Map<String, String> headers, NetworkClient.ResponseCallback callback) throws Exception {
        Pair<String, String> result = parseUrl(url);
        String baseUrl = result.first;
        String path = result.second;
        NoteCommonApi api = RetrofitManager.createService(baseUrl, NoteCommonApi.class);
        // A null callback means common parameters are not added. Exceptions from building or
        // executing the call reach the caller unwrapped.
        return api.get(-1, path, convertHeaders(headers), callback != null ? callback.addCommonParams : false).execute().body();
    }

    @Override
    public String post(String url, List<Pair<String, String>> params, Map<String, String> headers, NetworkClient.ResponseCallback callback) throws ResponseCodeException {
        try {
            Pair<String, String> result = parseUrl(url);
            String baseUrl = result.first;
            String path = result.second;
            NoteCommonApi api = RetrofitManager.createService(baseUrl, NoteCommonApi.class);
            List<Header3> h = convertHeaders(headers);
            // The LinkedHashMap keeps form fields in the order given. A repeated name keeps its
            // first position but takes the last value.
            Map<String, String> fields = new LinkedHashMap<>();
            if (params != null) {
                for (Pair<String, String> pair : params) {
                    fields.put(pair.first, pair.second);
                }
            }
            return api.postForm(-1, path, fields, h, callback != null ? callback.addCommonParams : false).execute().body();
        } catch (Exception e) {
            // HTTP failures keep their status code; every other failure, including URL parsing
            // errors, is reported with code 0.
            if (e instanceof HttpStatusException) {
                throw new ResponseCodeException(((HttpStatusException) e).getStatusCode(), e.getMessage());
            } else {
                throw new ResponseCodeException(0, e.getMessage());
            }
        }
    }

    @Override
    public String post(String url, byte[] data, Map<String, String> headers, NetworkClient.ResponseCallback callback) throws ResponseCodeException {
        try {
            Pair<String, String> result = parseUrl(url);
            String baseUrl = result.first;
            String path = result.second;
            NoteCommonApi api = RetrofitManager.createService(baseUrl, NoteCommonApi.class);
            String contentType = null;
            // Content-Type is taken out of the header list and passed to the body instead, which
            // removes it from the caller's own map. With null headers, the body gets a null
            // content type.
            if (headers != null) {
                contentType = headers.get("Content-Type");
                headers.remove("Content-Type");
            }
            List<Header3> h = convertHeaders(headers);
            return api.postData(-1, path, new RequestBody2(contentType, data), h, callback != null ? callback.addCommonParams : false).execute().body();
        } catch (Exception e) {
            if (e instanceof HttpStatusException) {
                throw new ResponseCodeException(((HttpStatusException) e).getStatusCode(), e.getMessage());
            } else {
                throw new ResponseCodeException(0, e.getMessage());
            }
        }
    }
}

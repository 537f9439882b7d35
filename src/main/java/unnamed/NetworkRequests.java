/*
 * Static helpers that run HTTP GET, form POST and multipart POST through a retrofit INetworkApi.
 * Each method first splits the URL with UrlParser.parse into a base URL, a relative path and a
 * query map. It then creates a service for that base and converts Header2 values to Header3.
 * Finally it executes the call synchronously on the calling thread. An empty URL, an unparseable
 * URL or a null service all yield a null response rather than an exception. Network and execution
 * errors propagate to the caller.
 */
package unnamed;

import android.util.Pair;

import com.bytedance.ttnet.INetworkApi;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkRequests {

    private static volatile boolean sEnabled = true;
    private static volatile boolean sDebug = false;
    private static volatile int sRetryCount = -1;

    @Deprecated
    public static com.bytedance.retrofit2.Response<String> postMultiPartWithFile(int type, String url, String fileKey, String path, Map<String, String> params, ResponseHook[] hooks, List<Header2> headerList) throws Exception {
        if (com.bytedance.common.utility.StringUtils.isEmpty(url)) {
            return null;
        }
        Map<String, RequestBody3> data = new LinkedHashMap<>();
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                data.put(entry.getKey(), new StringRequestBody(entry.getValue()));
            }
        }
        data.put(fileKey, new FilePart(null, new File(path)));
        return postMultiPart(type, url, data, hooks, headerList.toArray(new Header2[0]));
    }

    public static com.bytedance.retrofit2.Response doGetRequest(int type, String url, List<Header2> headerList) throws Exception {
        // Convenience GET with forceRefresh, isApi and disableCommonParams all true, and no
        // headerGroup, so no cache headers are collected.
        return doGetWithCache(type, url, true, true, headerList, null, true, null);
    }

    @Deprecated
    public static com.bytedance.retrofit2.Response doPostRequest(int type, String url, List<FormParam> list, List<Header2> headerList) throws Exception {
        return doPostWithParams(type, url, list, null, null, headerList);
    }

    @Deprecated
    public static com.bytedance.retrofit2.Response doPostWithParams(int type, String url, List<FormParam> list, ResponseHook[] hooks, Object options, List<Header2> headerList) throws Exception {
        com.bytedance.retrofit2.Response<String> response = null;
        if (com.bytedance.common.utility.StringUtils.isEmpty(url)) {
            return response;
        }
        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        // parse fills queryMap with the URL's query items; the pair's first part is the base URL
        // for the service and the second part is the relative API path.
        Pair<String, String> urlPair = UrlParser.parse(url, queryMap);
        if (urlPair == null) {
            return response;
        }
        String baseUrl = urlPair.first;
        String apiUrl = urlPair.second;
        INetworkApi service = RetrofitManager.createService(baseUrl, INetworkApi.class);
        List<Header3> headerList1 = new LinkedList<>();
        if (headerList != null && headerList.size() != 0) {
            for (Header2 header : headerList) {
                if (header != null) {
                    headerList1.add(new Header3(header.getName(), header.getValue()));
                }
            }
        }
        Map<String, String> data = new LinkedHashMap<>();
        if (list != null && !list.isEmpty()) {
            for (FormParam formParam : list) {
                data.put(formParam.getName(), formParam.getValue());
            }
        }

        // Common parameters are added to the form body after the caller's fields, so they share
        // the same map and keys.
        HeaderRuleMatcher.putCommonParams(data, true);
        if (service != null) {
            com.bytedance.retrofit2.Call2 call = service.doPost(type, apiUrl, queryMap, data, headerList1, options);
            // Fills the caller's array slot with an empty hook; only index 0 is written, and null
            // or empty arrays are left alone.
            if (hooks != null && hooks.length > 0) {
                hooks[0] = new ResponseHook() {};
            }
            response = call.execute();
            String body = response.body();
        }
        return response;
    }

    @Deprecated
    public static com.bytedance.retrofit2.Response<String> postMultiPart(int type, String url, Map<String, RequestBody3> params, ResponseHook[] hooks, Header2... headers) throws Exception {
        com.bytedance.retrofit2.Response<String> response = null;
        if (com.bytedance.common.utility.StringUtils.isEmpty(url)) {
            return response;
        }
        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlParser.parse(url, queryMap);
        if (urlPair == null) {
            return response;
        }
        String baseUrl = urlPair.first;
        String apiUrl = urlPair.second;
        INetworkApi service = RetrofitManager.createService(baseUrl, INetworkApi.class);
        List<Header3> headerList = new LinkedList<>();
        if (headers != null && headers.length != 0) {
            for (Header2 header : headers) {
                headerList.add(new Header3(header.getName(), header.getValue()));
            }
        }

        // Common parameters are written into the caller's params map as string parts, so the map
        // passed in is mutated by this call.
        Map<String,String> commonData = new LinkedHashMap<>();
        HeaderRuleMatcher.putCommonParams(commonData, true);
        if (!commonData.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = commonData.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry == null) {
                    continue;
                }
                // formdata里添加通用参数

                StringRequestBody body = new StringRequestBody(entry.getValue());
                params.put(entry.getKey(), body);
            }
        }

        if (service != null) {
            com.bytedance.retrofit2.Call2 call = service.postMultiPart(type, apiUrl, queryMap, params, headerList);
            if (hooks != null && hooks.length > 0) {
                // 添加response hook
                hooks[0] = new ResponseHook() {};
            }
            response = call.execute();
        }
        return response;
    }

    public static com.bytedance.retrofit2.Response doGetWithCache(int type, String url, boolean forceRefresh, boolean isApi, List<Header2> headerList, HeaderGroup headerGroup, boolean disableCommonParams, Object options) throws Exception {
        com.bytedance.retrofit2.Response<String> response = null;
        if (com.bytedance.common.utility.StringUtils.isEmpty(url)) {
            return response;
        }
        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlParser.parse(url, queryMap);
        if (urlPair == null) {
            return response;
        }
        String baseUrl = urlPair.first;
        String apiUrl = urlPair.second;
        INetworkApi service = RetrofitManager.createService(baseUrl, INetworkApi.class);

        List<Header3> headerList1 = new LinkedList<>();
        if (headerList != null && !headerList.isEmpty()) {
            for (Header2 header : headerList) {
                if (header != null) {
                    headerList1.add(new Header3(header.getName(), header.getValue()));
                }
            }
        }

        if (service != null) {

            // The call executes before the cache headers are read, so headerGroup is filled only
            // after a response arrives.
            com.bytedance.retrofit2.Call2 call = service.doGet(isApi, type, apiUrl, queryMap, headerList1, options);
            response = call.execute();
            if (headerGroup != null) {
                // 当responseHeaders不为空的时候，添加Etag和Last-Modified
                List<Header3> headers = response.headers();
                if (headers != null && !headers.isEmpty()) {
                    for (Header3 header : headers) {
                        String name = header.getName();
                        // Copies only ETag, Last-Modified and Cache-Control, matched
                        // case-insensitively, and appends them, so repeated calls with the same
                        // group accumulate entries.
                        if ("ETag".equalsIgnoreCase(name) ||
                                "Last-Modified".equalsIgnoreCase(name) || "Cache-Control".equalsIgnoreCase(name)) {
                            headerGroup.addHeader(new BasicHeader2(header.getName(), header.getValue()));
                        }
                    }
                }
            }
        }
        return response;
    }

}

/*
 * Issues GET and POST requests through INetworkApi services built by ApiFactory, plus
 * network-state helpers that forward to NetworkUtils. The GET path runs getBody,
 * getBodyWithOptions, getBodyWithHeaders and getResponse, each filling defaults and delegating
 * down; getResponse splits the URL with UrlParser, converts Header2 request headers to Header3,
 * executes the call and copies cache headers back into a HeaderGroup. The POST path compresses the
 * body with compressBody, adds encoding and type headers, and posts it. Calls run synchronously on
 * the calling thread through execute.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttnet.INetworkApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class HttpRequestHelper {

    private static volatile boolean enabled = true;
    private static volatile boolean initialized = false;
    private static volatile int cachedNetworkType = -1;

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isWifiAvailable(Context context) {
        return NetworkUtils.isWifi(context);
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkAccessType(context);
    }

    @Deprecated
    public static String getBody(int timeout, String api2) throws Exception {
        return getBodyWithOptions(timeout, api2, true, true);
    }

    @Deprecated
    public static String getBodyWithOptions(int timeout, String api2, boolean b, boolean b2) throws Exception {
        // Sends no extra request headers and collects no response headers.
        return getBodyWithHeaders(timeout, api2, b, b2, null, null, true, null);
    }

    @Deprecated
    public static String getBodyWithHeaders(int timeout, String api2, boolean b, boolean b2, List<Header2> headers2, HeaderGroup headerGroup, boolean b3, Object requestOptions) throws Exception {
        ResponseHolder response = HttpRequestHelper.getResponse(timeout, api2, b, b2, headers2, headerGroup, b3, requestOptions);
        if (response != null) {
            return response.getBody();
        }
        return null;
    }

    @Deprecated
    public static ResponseHolder getResponse(int timeout, String api, boolean b, boolean b2, List<Header2> headers2, HeaderGroup headerGroup, boolean b3, Object requestOptions) throws Exception {
        ResponseHolder holder = new ResponseHolder();
        // An empty URL yields a null body without any network call, and the status stays -1.
        if (StringUtils.isEmpty(api)) {
            holder.setBody(null);
        }
        else {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            // UrlParser.parse is handed the empty map and returns a pair: first goes to
            // ApiFactory.createService, second goes to doGet together with that same map.
            Pair url = UrlParser.parse(api, map);
            // A null pair also gives a null body and status -1.
            if (url == null) {
                holder.setBody(null);
            }
            else {
                String first = (String)url.first;
                String second = (String)url.second;
                List<Header3> requestHeaders = new LinkedList<>();
                if (headers2 != null && !headers2.isEmpty()) {
                    for (Header2 header : headers2) {
                        requestHeaders.add(new Header3(header.getName(), header.getValue()));
                    }
                }
                // If no service is created, the holder keeps its defaults: an empty-string body
                // rather than null, and status -1, so this case differs from a bad URL.
                INetworkApi createService = ApiFactory.createService(first, INetworkApi.class);
                if (createService != null) {
                    // Runs the call synchronously; anything thrown by execute propagates out of
                    // getResponse.
                    com.bytedance.retrofit2.Response<String> get_result = createService.doGet(b2, timeout, second, map, requestHeaders, requestOptions).execute();
                    if (headerGroup != null) {
                        List<Header3> responseHeaders = get_result.headers();
                        if (responseHeaders != null && !responseHeaders.isEmpty()) {
                            for (Header3 header : responseHeaders) {
                                String name = header.getName();
                                // Only ETag, Last-Modified and Cache-Control are copied, matched
                                // ignoring case; for example "etag" is kept and "Content-Type" is
                                // skipped.
                                if (!"ETag".equalsIgnoreCase(name) && !"Last-Modified".equalsIgnoreCase(name) && !"Cache-Control".equalsIgnoreCase(name)) {
                                    continue;
                                }
                                headerGroup.addHeader(new BasicHeader2(header.getName(), header.getValue()));
                            }
                        }
                    }
                    holder.setBody(get_result.body());
                    holder.setStatusCode(get_result.code());
                }
            }
        }

        return holder;
    }

    /**
     * Returns the response body, or null when the URL is empty, the parse returns null or no
     * service is created.
     */
    @Deprecated
    public static String postCompressedBody(int flag, String api2, byte[] data, NetworkUtils.CompressType organization, String type) throws Exception {
        String resp_body = null;
        byte[] data_compressed;
        if (!StringUtils.isEmpty(api2)) {
            Pair compressed = HttpRequestHelper.compressBody(data, organization);
            if (compressed != null) {
                data_compressed = ((byte[])compressed.first);
                String _enc_type = ((String)compressed.second);
                List headers2 = new ArrayList();
                // Content-Encoding is added only when compressBody actually compressed, so
                // payloads left uncompressed go out without it.
                if (_enc_type != null) {
                    headers2.add(new Header3("Content-Encoding", _enc_type));
                }

                // A null or empty type sends no Content-Type header.
                if (type != null && type.length() > 0) {
                    headers2.add(new Header3("Content-Type", type));
                }

                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                Pair url = UrlParser.parse(api2, map);
                if (url == null) {
                    return null;
                }

                String raw_res;
                String api = (String)url.first;
                String flag_url = (String)url.second;
                INetworkApi imp = ApiFactory.createService(api, INetworkApi.class);
                if (imp == null) {
                    return null;
                }

                // flag is passed straight to postBody as its first argument; the compressed bytes
                // go in a RequestBody2 with a null first argument, and exceptions from execute
                // propagate.
                raw_res = (String)imp.postBody(flag, flag_url, map, new RequestBody2(null, data_compressed), headers2).execute().body();
                return raw_res;
            }
        }

        return resp_body;
    }

    /**
     * Returns the payload with its Content-Encoding name, "gzip" or "deflate", or the original
     * bytes with null when nothing is compressed. Any failure falls back to the original bytes
     * with null, because data_array and description are reassigned only after the last step that
     * can throw.
     */
    public static Pair<byte[], String> compressBody(byte[] data_array, NetworkUtils.CompressType organization) throws IOException {
        String description = null;
        // Null input returns (null, null).
        if (data_array == null) {
            return new Pair<byte[], String>(data_array, null);
        }
        try {
            int size = data_array.length;
            ByteArrayOutputStream data_stream;
            // Payloads of 128 bytes or less are never compressed: a 100-byte array comes back
            // unchanged with a null encoding, as does any other CompressType.
            if (NetworkUtils.CompressType.GZIP == organization && size > 128) {
                data_stream = new ByteArrayOutputStream(8192);
                GZIPOutputStream gzip_compressor = new GZIPOutputStream(data_stream);
                try {
                    gzip_compressor.write(data_array);
                }
                catch (Throwable exception) {
                    try {
                        Logger.w("NetworkUtils", "compress with gzip exception: " + exception);
                        return new Pair<byte[], String>(data_array, null);
                    }
                    finally {
                        gzip_compressor.close();
                    }
                }
                // close must come before toByteArray, because it flushes the remaining deflated
                // data and writes the gzip trailer.
                gzip_compressor.close();
                data_array = data_stream.toByteArray();
                description = "gzip";
            }
            else if (NetworkUtils.CompressType.DEFLATER == organization && size > 128) {
                data_stream = new ByteArrayOutputStream(8192);
                Deflater deflate_compressor = new Deflater();
                deflate_compressor.setInput(data_array);
                // finish marks the end of input so the loop below can drain all output; without it
                // finished never turns true.
                deflate_compressor.finish();
                byte[] buffer = new byte[8192];

                while (!deflate_compressor.finished()) {
                    // Each pass writes only the bytes deflate produced into the 8 KB buffer.
                    data_stream.write(buffer, 0, deflate_compressor.deflate(buffer));
                }

                // end frees the Deflater's native memory.
                deflate_compressor.end();
                data_array = data_stream.toByteArray();
                description = "deflate";
            }
        }
        catch (Throwable exception) {
            // Errors are printed and swallowed, and the pair returned below then holds the
            // original bytes.
            exception.printStackTrace();
        }
        return new Pair<byte[], String>(data_array, description);
    }
}

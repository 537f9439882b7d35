/*
 * Collects per-request network measurements (timestamps, byte counts, headers, socket, TLS,
 * redirect and DNS data) in package-visible fields that other code fills in, then turns them into
 * a report. exportTo copies derived spans into a RequestItem and embeds the JSON string from
 * toJson, which groups everything into sections such as base, response, header, timing, socket,
 * ssl, url_dispatch and dns. Spans come from elapsed, which keeps -1 as the not-recorded marker,
 * and addCdnTiming folds the server-timing header into the timing section using the
 * time-to-first-byte span. toJson also reads process-wide singletons for dispatch and DNS settings
 * and unregisters this object from the DNS resolver by traceId.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.CipherSuite;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestMetrics
{
    /**
     * cipherSuite and tlsVersion go into the ssl section as objects; when left null, org.json
     * drops the key instead of writing it.
     */
    CipherSuite cipherSuite;
    /**
     * Each header block's byteCount is added to the matching base byte count for the sent and
     * received totals, in both exportTo and toJson.
     */
    Headers requestHeaders;
    Headers responseHeaders;
    /**
     * Only its remote InetAddress is read, for the socket section.
     */
    Socket socket;
    TlsVersion tlsVersion;
    String traceId;
    /**
     * Every timestamp below starts at -1, meaning not recorded; elapsed turns any span with a -1
     * end into -1.
     */
    long startTime;
    long dnsStart;
    long dnsEnd;
    long tcpStart;
    long connectStart;
    long tcpEnd;
    long sslEnd;
    long sendStart;
    long sendEnd;
    long writeStart;
    long writeEnd;
    long responseRecvTime;
    long firstByteTime;
    long bodyStart;
    long bodyEnd;
    long finishTime;
    /**
     * A set reusedTime while tcpStart is still -1 is read as a reused connection, for both
     * cacheable and socket_reused.
     */
    long reusedTime;
    /**
     * dispatchTime is exported as is under dispatch, not as a span between two timestamps.
     */
    long dispatchTime;
    // connection attempts: address and result
    List<Pair<InetSocketAddress, Integer>> connectionAttempts;
    Proxy.Type proxyType;
    HandshakeType handshakeType;
    /**
     * sentBytesBase and receivedBytesBase exclude headers; header bytes are added at export.
     */
    long sentBytesBase;
    int responseCode;
    long receivedBytesBase;
    Protocol protocol;
    boolean cached;
    boolean networkAccessed;
    String host;
    String remoteIp;
    int redirectTimes;
    List<RedirectInfo> redirectInfos;
    /**
     * loadState, handshakeType and the address family are exported by ordinal, so reordering those
     * enums changes the reported numbers.
     */
    LoadState loadState;
    String method;
    /**
     * net_error is emitted only when status is not SUCCESS.
     */
    int netError;
    RequestStatus status;
    String originUrl;
    boolean dispatched;
    /**
     * May stay null; only entries whose uploaded flag is true reach action_info, and the list is
     * not read when hostReplaceMapUsed is set.
     */
    List<LogRecord2> hostReplaceRules;
    boolean hostReplaceMapUsed;
    int hostReplaceMapSize;
    DnsResult.Source dnsResultSource;
    /**
     * Iterated in toJson; a CopyOnWriteArrayList iterator works on a snapshot, so adds during
     * export do not throw.
     */
    CopyOnWriteArrayList<String> addressList;

    /**
     * Collections start empty and strings empty so toJson can iterate and put without null checks;
     * headers, socket, protocol, TLS fields and hostReplaceRules stay null until set.
     */
    public RequestMetrics()
    {
        startTime = -1L;
        dnsStart = -1L;
        dnsEnd = -1L;
        tcpStart = -1L;
        connectStart = -1L;
        tcpEnd = -1L;
        sslEnd = -1L;
        sendStart = -1L;
        sendEnd = -1L;
        writeStart = -1L;
        writeEnd = -1L;
        responseRecvTime = -1L;
        firstByteTime = -1L;
        bodyStart = -1L;
        bodyEnd = -1L;
        finishTime = -1L;
        reusedTime = -1L;
        dispatchTime = -1L;
        connectionAttempts = new ArrayList();
        proxyType = Proxy.Type.DIRECT;
        handshakeType = HandshakeType.HANDSHAKE_UNKNOWN;
        sentBytesBase = 0L;
        responseCode = -1;
        receivedBytesBase = 0L;
        protocol = null;
        cached = false;
        networkAccessed = false;
        host = "";
        remoteIp = "";
        redirectTimes = 0;
        redirectInfos = new ArrayList();
        loadState = LoadState.IDLE;
        method = "";
        netError = -1;
        status = RequestStatus.UNKNOWN;
        originUrl = "";
        dispatched = false;
        hostReplaceMapUsed = false;
        hostReplaceMapSize = 0;
        dnsResultSource = DnsResult.Source.UNKNOWN;
        addressList = new CopyOnWriteArrayList();
        traceId = "";
    }

    /**
     * Maps OkHttp's protocol to the exported connection_info code; null and any value not listed
     * become unknown, and QUIC carries no version.
     */
    private static ConnectionInfo toConnectionInfo(Protocol protocol)
    {
        if (protocol == null)
            return ConnectionInfo.CONNECTION_INFO_UNKNOWN;
        ConnectionInfo connectionInfo;
        switch (protocol)
        {
        case HTTP_1_0:
            connectionInfo = ConnectionInfo.CONNECTION_INFO_HTTP1_0;
            break;
        case HTTP_1_1:
            connectionInfo = ConnectionInfo.CONNECTION_INFO_HTTP1_1;
            break;
        case HTTP_2:
            connectionInfo = ConnectionInfo.CONNECTION_INFO_HTTP2;
            break;
        case SPDY_3:
            connectionInfo = ConnectionInfo.CONNECTION_INFO_DEPRECATED_SPDY3;
            break;
        case QUIC:
            connectionInfo = ConnectionInfo.CONNECTION_INFO_QUIC_UNKNOWN_VERSION;
            break;
        default:
            connectionInfo = ConnectionInfo.CONNECTION_INFO_UNKNOWN;
            break;
        }
        return connectionInfo;
    }

    /**
     * Returns stop minus start, or -1 if either is unrecorded; elapsed(150, 100) is 50 and
     * elapsed(150, -1) is -1. A stop before start gives a negative result, not -1.
     */
    private static long elapsed(long stop, long start)
    {
        long time;
        if (stop == -1L || start == -1L)
            time = -1L;
        else
            time = stop - start;
        return time;
    }

    /**
     * Reads the number after '=' in a server-timing parameter: 'dur=12' gives 12, while no '=',
     * more than one '=', a non-number or a negative value give -1.
     */
    private static long parseTimingValue(String value)
    {
        long l1 = -1L;
        String as[] = value.split("=");
        if (as.length == 2) {
            long l;
			try {
				l = Long.parseLong(as[1]);
			} catch (NumberFormatException ex) {
				return l1;
			}
            if (l >= 0L)
                l1 = l;
        }
        return l1;
    }

    // Parses the server-timing header value into CDN timing entries.
    private void addCdnTiming(String s, JSONObject jsonobject, long l) throws JSONException
    {
        // Maps each metric name to its first parameter, so 'edge;dur=12' maps 'edge' to 'dur=12';
        // parts without a ';' or with an empty name or parameter are dropped, anything after a
        // second ';' is ignored, and a repeated name (before trimming) keeps the last value.
        Object hashmap = new HashMap();
        CdnTimingInfo timingInfo = new CdnTimingInfo();
        // An empty s, as when no server-timing header came back, skips parsing and leads to the
        // no-cache branch below with inner -1.
        if (!TextUtils.isEmpty(s)) {
            String as[] = s.split(",");
            if (as != null) {
                for (String s1 : as) {
                    String as2[] = s1.split(";");
                    if (as2 == null)
                        continue;
                    if (as2.length > 1 && !TextUtils.isEmpty(as2[0]) && !TextUtils.isEmpty(as2[1]))
                        ((Map) (hashmap)).put(as2[0], as2[1]);
                }

            }
        }
        // Names and values are trimmed only here, so ' edge' after a comma still matches; unknown
        // non-empty names are written straight into the JSON with their parsed number.
        Iterator iterator1 = ((Map) (hashmap)).entrySet().iterator();
        do {
            if (!iterator1.hasNext())
                break;
            Map.Entry entry = (Map.Entry)iterator1.next();
            String s4 = ( (String) entry.getKey() ).trim();
            String s5 = ( (String) entry.getValue() ).trim();
            // The cache value counts as a hit only when it has exactly one '=' and the text after
            // it is 'hit' in any case, such as 'desc=HIT'.
            if (s4.equalsIgnoreCase("cdn-cache"))
            {
                timingInfo.hasCdnCache = true;
                String[] as3 = s5.split("=");
                if (as3.length == 2 && as3[1].equalsIgnoreCase("hit"))
                    timingInfo.cdnHit = true;
                else
                    timingInfo.cdnHit = false;
            } else
            if (s4.equalsIgnoreCase("edge"))
                timingInfo.edgeTime = parseTimingValue(s5);
            else
            if (s4.equalsIgnoreCase("origin"))
                timingInfo.originTime = parseTimingValue(s5);
            else
            if (s4.equalsIgnoreCase("inner"))
                timingInfo.innerTime = parseTimingValue(s5);
            else
            if (!TextUtils.isEmpty(s4))
                jsonobject.put(s4, parseTimingValue(s5));
        } while (true);
        // l is the time-to-first-byte span; each branch subtracts server-reported times from it to
        // estimate round-trip time, leaving rtt -1 when l is unrecorded or not larger.
        if (timingInfo.hasCdnCache && timingInfo.cdnHit)
        {
            jsonobject.put("edge", timingInfo.edgeTime);
            jsonobject.put("cdn-cache", "hit");
            // On a hit rtt is ttfb minus edge time: l=100 and edge=12 give 88.
            if (l != -1L && l > timingInfo.edgeTime)
                timingInfo.rttTime = l - timingInfo.edgeTime;
            jsonobject.put("rtt", timingInfo.rttTime);
        } else
        if (timingInfo.hasCdnCache)
        {
            jsonobject.put("edge", timingInfo.edgeTime);
            jsonobject.put("cdn-cache", "miss");
            // On a miss the exported origin is origin minus inner, so origin 30 and inner 20 give
            // 10; if origin is not larger it is -1.
            if (timingInfo.originTime > timingInfo.innerTime)
                jsonobject.put("origin", timingInfo.originTime - timingInfo.innerTime);
            else
                jsonobject.put("origin", -1);
            jsonobject.put("inner", timingInfo.innerTime);
            // rtt removes both origin and edge time: l=100, origin=30 and edge=12 give 58.
            if (l != -1L && l > timingInfo.originTime + timingInfo.edgeTime)
                timingInfo.rttTime = (l - timingInfo.originTime) - timingInfo.edgeTime;
            jsonobject.put("rtt", timingInfo.rttTime);
        } else
        {
            // Without a cdn-cache entry only inner is used, so l=100 and inner=20 give rtt 80;
            // edge and origin are not written.
            jsonobject.put("inner", timingInfo.innerTime);
            if (l != -1L && l > timingInfo.innerTime)
                timingInfo.rttTime = l - timingInfo.innerTime;
            jsonobject.put("rtt", timingInfo.rttTime);
        }
    }

    /**
     * Fills RequestItem fields as follows: receivedBytes gets the DNS span, duration the TCP span,
     * retryDelay the SSL span from tcpEnd, retryCount the send plus write spans, timeout the ttfb,
     * lastModified the total duration, maxAge and expires the sent and received byte totals,
     * contentType the JSON report, contentEncoding and host the header texts, errorMessage the
     * remote IP; the rest are -1.
     */
    public void exportTo(RequestItem item, Context context)
    {
        item.url = host;
        item.receivedBytes = elapsed(dnsEnd, dnsStart);
        item.duration = elapsed(tcpEnd, tcpStart);
        item.retryDelay = elapsed(sslEnd, tcpEnd);
        item.retryCount = elapsed(sendEnd, sendStart) + elapsed(writeEnd, writeStart);
        item.bytesSent = -1L;
        item.timeout = elapsed(firstByteTime, sendEnd);
        // True when no TCP connect was timed but a reuse time was, the same test as socket_reused
        // in toJson.
        item.cacheable = tcpStart == -1L && reusedTime != -1L;
        item.waitTime = -1L;
        item.lastModified = elapsed(finishTime, startTime);
        item.maxAge = sentBytesBase;
        item.expires = receivedBytesBase;
        // toJson also unregisters this object from HttpDnsResolver, so exportTo carries that side
        // effect.
        item.contentType = toJson(context);
        item.etagTime = -1L;
        if (requestHeaders != null)
        {
            item.contentEncoding = requestHeaders.toString();
            // Header byte counts are added here just as for sent_bytes and received_bytes in the
            // JSON.
            item.maxAge += requestHeaders.byteCount();
        }
        if (responseHeaders != null)
        {
            item.host = responseHeaders.toString();
            item.expires += responseHeaders.byteCount();
        }
        item.errorMessage = remoteIp;
        item.finishTime = -1L;
        item.dnsTime = -1L;
        item.sslTime = -1L;
    }

    /**
     * Builds the report as one JSON object; a JSONException stops the remaining sections, and
     * whatever was added so far is still returned as a string.
     */
    private String toJson(Context context)
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            JSONObject jsonobject1 = new JSONObject();
            // ab_test.hit lists the non-empty comma-separated entries of the configured AB test
            // string; ab_test itself is always written, empty when there is no string.
            String hit = UrlDispatchConfig.getInstance().getAbTestHit();
            if (!TextUtils.isEmpty(hit))
            {
                String as[] = hit.split(",");
                JSONArray jsonarray1 = new JSONArray();
                for (String hit1 : as)
                {
                    if (!TextUtils.isEmpty(hit1))
                        jsonarray1.put(hit1);
                }

                jsonobject1.put("hit", jsonarray1);
            }
            jsonobject.put("ab_test", jsonobject1);

            JSONObject baseObj = new JSONObject();
            baseObj.put("load_state", loadState.ordinal());
            baseObj.put("method", method);
            // status is put as the enum object, which org.json writes as its constant name.
            baseObj.put("is_pending", status == RequestStatus.IO_PENDING);
            baseObj.put("status", status);
            if (status != RequestStatus.SUCCESS)
                baseObj.put("net_error", netError);
            baseObj.put("origin_url", originUrl);
            baseObj.put("redirect_times", redirectTimes);

            JSONArray redirectInfoArr = new JSONArray();
            JSONArray redirectingList = new JSONArray();
            for (Iterator iterator = redirectInfos.iterator(); iterator.hasNext();)
            {
                RedirectInfo redirectInfo = (RedirectInfo)iterator.next();
                JSONObject redirectInfoObj = new JSONObject();
                redirectInfoObj.put("code", redirectInfo.code);
                redirectInfoObj.put("method", redirectInfo.method);
                redirectInfoObj.put("url", redirectInfo.url);
                redirectInfoObj.put("internal", redirectInfo.internal);
                redirectInfoArr.put(redirectInfoObj);

                //add redirect info
                if (redirectInfo.url != null)
                {
                    Uri uri = Uri.parse(redirectInfo.url);
                    if (uri != null && !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost()))
                        redirectingList.put(uri.getScheme() + "://" + uri.getHost());
                }
            }

            baseObj.put("redirect_info", redirectInfoArr);
            baseObj.put("redirecting_list", redirectingList);
            baseObj.put("dispatched", dispatched);
            jsonobject.put("base", baseObj);

            JSONObject responseObj = new JSONObject();
            responseObj.put("code", responseCode);
            responseObj.put("connection_info", toConnectionInfo(protocol).mValue);
            // Each total adds the header byteCount to the base count, using 0 when those headers
            // are absent.
            long l = 0L;
            if (requestHeaders != null)
                l = requestHeaders.byteCount();
            responseObj.put("sent_bytes", sentBytesBase + l);
            l = 0L;
            if (responseHeaders != null)
                l = responseHeaders.byteCount();
            responseObj.put("received_bytes", receivedBytesBase + l);
            responseObj.put("cached", cached);
            responseObj.put("network_accessed", networkAccessed);
            // Any proxy type other than DIRECT counts as via_proxy.
            responseObj.put("via_proxy", proxyType != Proxy.Type.DIRECT);
            jsonobject.put("response", responseObj);

            // hit is reused to carry the server-timing value into addCdnTiming; it stays empty
            // when there are no response headers or no such header.
            hit = "";
            if (responseHeaders != null)
            {
                JSONObject headerObj = new JSONObject();
                String name;
                String value;
                for (int i = 0; i < responseHeaders.size(); i++)
                {
                    name = responseHeaders.name(i);
                    value = responseHeaders.value(i);
                    // Only names starting with lowercase 'x-tt-' that have non-empty values are
                    // copied; the match is case-sensitive.
                    if (!TextUtils.isEmpty(name) && name.startsWith("x-tt-") && !TextUtils.isEmpty(value))
                        headerObj.put(name, value);
                }
                String nameTtIdcSwitch = "tt-idc-switch";
                String valueTtIdcSwitch = responseHeaders.get(nameTtIdcSwitch);
                if (!TextUtils.isEmpty(valueTtIdcSwitch))
                    headerObj.put(nameTtIdcSwitch, valueTtIdcSwitch);
                String nameServerTiming = "server-timing";
                String valueSSRT = responseHeaders.get(nameServerTiming);
                if (!TextUtils.isEmpty(valueSSRT))
                {
                    headerObj.put(nameServerTiming, valueSSRT);
                    hit = valueSSRT;
                }
                // The header section is written only when response headers were set.
                jsonobject.put("header", headerObj);
            }

            JSONObject other = new JSONObject();
            other.put("libcore", "okhttp");
            other.put("core_ver", "tt-ok/3.10.0.2");
            other.put("is_main_process", ProcessUtils.isMainProcess(context));
            other.put("ttnet_version", "4.1.70.7");
            other.put("retry_attempts", -1);
            jsonobject.put("other", other);

            JSONObject timing = new JSONObject();
            JSONObject detailed_duration = new JSONObject();
            detailed_duration.put("dns", elapsed(dnsEnd, dnsStart));
            detailed_duration.put("tcp", elapsed(tcpEnd, tcpStart));
            detailed_duration.put("ssl", elapsed(sslEnd, tcpEnd));
            detailed_duration.put("send", elapsed(sendEnd, sendStart) + elapsed(writeEnd, writeStart));
            // l keeps the ttfb span for addCdnTiming's round-trip estimates.
            l = elapsed(firstByteTime, sendEnd);
            detailed_duration.put("ttfb", l);
            detailed_duration.put("header_recv", elapsed(firstByteTime, responseRecvTime));
            detailed_duration.put("body_recv", elapsed(bodyEnd, bodyStart));
            // dispatchTime is already a duration and is written as is.
            detailed_duration.put("dispatch", dispatchTime);
            // Adds edge, origin, inner, rtt and cdn-cache keys, plus any other server-timing
            // names, to detailed_duration.
            addCdnTiming(hit, detailed_duration, l);
            timing.put("detailed_duration", detailed_duration);

            JSONObject request = new JSONObject();
            request.put("start_time", startTime);
            request.put("duration", elapsed(finishTime, startTime));
            request.put("request_sent_time", sendStart);
            request.put("response_recv_time", responseRecvTime);
            timing.put("request", request);

            jsonobject.put("timing", timing);

            JSONObject socketObj = new JSONObject();
            InetAddress inetAddr;
            AddressFamily addressFamily;
            // Without a socket or a remote address the socket section holds only
            // connection_attempts.
            if (socket != null)
            {
                inetAddr = socket.getInetAddress();
                if (inetAddr != null)
                {
                    addressFamily = AddressFamily.ADDRESS_FAMILY_UNSPECIFIED;
                    if (inetAddr instanceof Inet4Address)
                        addressFamily = AddressFamily.ADDRESS_FAMILY_IPV4;
                    else if (inetAddr instanceof Inet6Address)
                        addressFamily = AddressFamily.ADDRESS_FAMILY_IPV6;
                    // Written as an ordinal; any InetAddress that is neither IPv4 nor IPv6 stays
                    // unspecified.
                    socketObj.put("address_family", addressFamily.ordinal());
                    socketObj.put("socket_reused", tcpStart == -1L && reusedTime != -1L);
                    if (inetAddr.getHostAddress() != null)
                        socketObj.put("remote", inetAddr.getHostAddress());
                }
            }

            JSONArray connectionAttemptsArr = new JSONArray();
            String addrStr;
            String addrStrerr;
            for (Iterator iterator1 = connectionAttempts.iterator(); iterator1.hasNext();)
            {
                Pair connPair = (Pair)iterator1.next();
                JSONObject connectionAttempObj = new JSONObject();
                addrStr = connPair.first.toString();
                addrStrerr = addrStr.substring(1);
                connectionAttempObj.put("address", addrStrerr);
                connectionAttempObj.put("result", connPair.second);
                connectionAttemptsArr.put(connectionAttempObj);
            }
            socketObj.put("connection_attempts", connectionAttemptsArr);
            jsonobject.put("socket", socketObj);

            JSONObject ssl = new JSONObject();
            ssl.put("handshake_type", handshakeType.ordinal());
            ssl.put("cipher_suite", cipherSuite);
            ssl.put("ssl_version", tlsVersion);
            jsonobject.put("ssl", ssl);

            JSONObject urlDispatch = new JSONObject();
            JSONArray actionInfo = new JSONArray();
            // With a host replace map only the flag and size are reported; otherwise matching
            // rules go into action_info with empty_action and a 0 flag, and source, update_time
            // and epoch are written in both cases.
            if (hostReplaceMapUsed)
            {
                urlDispatch.put("host_replace_map", 1);
                urlDispatch.put("host_replace_map_size", hostReplaceMapSize);
            } else
            {
                if (hostReplaceRules != null)
                {
                    Iterator iterator2 = hostReplaceRules.iterator();
                    LogRecord2 logRecord;
                    while (iterator2.hasNext())
                    {
                        logRecord = (LogRecord2)iterator2.next();
                        JSONObject actionObj = new JSONObject();
                        // Only rules with uploaded set are exported; keys take fields as coded:
                        // priority from retryCount, type from priority, action_hit from uploaded,
                        // feedback from deleted.
                        if (logRecord.uploaded)
                        {
                            actionObj.put("priority", logRecord.retryCount);
                            actionObj.put("type", logRecord.priority);
                            actionObj.put("action_hit", logRecord.uploaded);
                            // replace_host is the host parsed from payload; an empty payload
                            // writes an empty string, while a payload with no host writes no key.
                            if (!TextUtils.isEmpty(logRecord.payload))
                            {
                                String payload = logRecord.payload;
                                Uri uri1 = Uri.parse(payload);
                                if (uri1.getHost() != null)
                                    actionObj.put("replace_host", uri1.getHost());
                            } else
                                actionObj.put("replace_host", "");
                            actionObj.put("feedback", logRecord.deleted);
                            // rule_id is written only for a positive timestamp.
                            if (logRecord.timestamp > 0L)
                                actionObj.put("rule_id", logRecord.timestamp);
                            if (!TextUtils.isEmpty(logRecord.eventName))
                                actionObj.put("service_name", logRecord.eventName);
                            actionInfo.put(actionObj);
                        }
                    }
                }
                urlDispatch.put("action_info", actionInfo);
                urlDispatch.put("empty_action", UrlDispatchConfig.getInstance().getEmptyAction());
                urlDispatch.put("host_replace_map", 0);
            }
            urlDispatch.put("source", UrlDispatchConfig.getInstance().getSource());
            urlDispatch.put("update_time", UrlDispatchConfig.getInstance().getUpdateTime());
            urlDispatch.put("epoch", UrlDispatchConfig.getInstance().getEpoch());
            jsonobject.put("url_dispatch", urlDispatch);
            // tt_tnc_etag is added only when the config holds a non-empty value.
            if (!TextUtils.isEmpty(UrlDispatchConfig.getInstance().getTncEtag()))
                jsonobject.put("tt_tnc_etag", UrlDispatchConfig.getInstance().getTncEtag());

            JSONObject dns = new JSONObject();
            JSONArray address_list = new JSONArray();
            for (Iterator iterator3 = addressList.iterator(); iterator3.hasNext();)
            {
                addrStr = (String)iterator3.next();
                address_list.put(addrStr);
            }
            dns.put("address_list", address_list);
            dns.put("httpdns_prefer", DnsManager.getInstance().getHttpDnsPrefer());
            DnsServeMode mode = DnsServeMode.NOT_SET;
            CacheSource cache_source = CacheSource.UNKNOWN;
            boolean from_stale_cache = false;
            // Maps where the DNS answer came from to a serve mode and cache source; UNKNOWN and
            // any unlisted source keep NOT_SET and UNKNOWN, and a stale HTTP DNS cache counts as a
            // cache serve with from_stale_cache true.
            switch (dnsResultSource)
            {
            case HTTPDNS_CACHE:
                cache_source = CacheSource.SOURCE_HTTPDNS;
                mode = DnsServeMode.SERVE_FROM_CACHE;
                break;
            case LOCALDNS_CACHE:
                cache_source = CacheSource.SOURCE_PROC;
                mode = DnsServeMode.SERVE_FROM_CACHE;
                break;
            case HTTPDNS_REQUEST:
                mode = DnsServeMode.SERVE_FROM_HTTP_DNS_JOB;
                break;
            case LOCALDNS_REQUEST:
                mode = DnsServeMode.SERVE_FROM_PROC_DNS_JOB;
                break;
            case HTTPDNS_STALE_CACHE:
                from_stale_cache = true;
                cache_source = CacheSource.SOURCE_HTTPDNS;
                mode = DnsServeMode.SERVE_FROM_CACHE;
                break;
            case HARDCODE_IPS:
                mode = DnsServeMode.SERVE_FROM_HARDCODE_HOSTS;
                break;
            }
            dns.put("source", mode.mValue);
            dns.put("cache_source", cache_source.mValue);
            dns.put("from_stale_cache", from_stale_cache);
            jsonobject.put("dns", dns);
            // Unregisters this object from the resolver under traceId; it runs only when no
            // JSONException was thrown before it.
            HttpDnsResolver.getInstance().removeListener(traceId, this);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject.toString();
    }
}

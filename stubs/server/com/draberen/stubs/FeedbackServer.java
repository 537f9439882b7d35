package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the feedback server (feedback.example): registers reports (/api/report, answers a new
 * report_id), takes their files (/api/upload, multipart; answers the files' URLs) and the final report
 * form (/api/feedback). Keeps every report, file name and form it received.
 */
public final class FeedbackServer {
    public static final String HOST = "feedback.example";
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> files = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> forms = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern FILE_NAME = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"");

    private FeedbackServer() {}

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/api/report", FeedbackServer::report);
        StubServers.handle(HOST, "/api/upload", FeedbackServer::upload);
        StubServers.handle(HOST, "/api/feedback", FeedbackServer::feedback);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static void report(HttpExchange ex) throws IOException {
        try {
            JSONObject r = new JSONObject(body(ex)).put("authorization", ex.getRequestHeaders().getFirst("Authorization"));
            int id;
            synchronized (reports) {
                reports.add(r);
                id = reports.size();
            }
            StubServers.reply(ex, 200, new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("report_id", String.valueOf(id))).toString());
        } catch (JSONException e) {
            StubServers.reply(ex, 200, "{\"code\":1,\"message\":\"bad report\"}");
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        Matcher m = FILE_NAME.matcher(body(ex));
        JSONArray urls = new JSONArray();
        while (m.find()) {
            files.add(m.group(1));
            urls.put("https://" + HOST + "/files/" + m.group(1));
        }
        try {
            StubServers.reply(ex, 200, new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("file_urls", urls)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void feedback(HttpExchange ex) throws IOException {
        forms.add(java.net.URLDecoder.decode(body(ex), "UTF-8"));
        StubServers.reply(ex, 200, "{\"err_code\":0}");
    }
}

package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the survey (feelgood) server (feelgood.example): keeps every trigger report and
 * answers with the survey tasks set for its event (none when no task is set).
 */
public final class SurveyServer {
    public static final String HOST = "feelgood.example";
    /** Survey task ids to hand out, by event id. */
    public static final Map<String, List<String>> tasks = new ConcurrentHashMap<>();
    /** Trigger reports as sent, oldest first. */
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/athena/survey/platform/action/report/", SurveyServer::report);
    }

    private static void report(HttpExchange ex) throws IOException {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject report = new JSONObject(out.toString("UTF-8"));
            reports.add(report);
            List<String> list = tasks.get(report.getString("event_id"));
            JSONObject data = new JSONObject().put("task_list", new JSONArray(list == null ? List.of() : list));
            StubServers.reply(ex, 200, new JSONObject().put("code", 0).put("message", "success").put("data", data).toString());
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"code\":400,\"message\":\"bad request\"}");
        }
    }
}

package com.draberen.stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the statistics server (stats.example/report.html): keeps the query of each report the
 * app sends (the experience plan agreement: "agreement&android&package&version&flag") and answers 200.
 */
public final class StatsServer {
    public static final String HOST = "stats.example";
    /** Query strings of the reports, oldest first. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    private StatsServer() {}

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/report.html", ex -> {
            reports.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            StubServers.reply(ex, 200, "");
        });
    }
}

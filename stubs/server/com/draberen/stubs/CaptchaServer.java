package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the captcha (bdturing) page server (verify.captcha.example, verify-boe.captcha.example): keeps each page
 * request's query and serves a plain page that passes any visitor. Through the page's bridge
 * (window.androidJsBridge) it asks for the verify params, sizes the dialog and, on "Verify",
 * reports code 0 with a ticket it issued.
 */
public final class CaptchaServer {
    public static final String HOST = "verify.captcha.example";
    /** The test region's page host. */
    public static final String HOST_BOE = "verify-boe.captcha.example";
    /** Query strings of the pages served, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** Tickets issued, oldest first. */
    public static final List<String> tickets = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/view", CaptchaServer::page);
        StubServers.handle(HOST_BOE, "/view", CaptchaServer::page);
    }

    private static void page(HttpExchange ex) throws IOException {
        requests.add(String.valueOf(ex.getRequestURI().getRawQuery()));
        String ticket = UUID.randomUUID().toString();
        tickets.add(ticket);
        StubServers.reply(ex, 200, "<html><body><script>\n"
                + "window.bytedcertJsBridge = {_handleMessageFromApp: function (m) {}};\n"
                + "function call(func, params) { androidJsBridge.callMethod(JSON.stringify({JSSDK: 1, func: func,"
                + " params: JSON.stringify(params), __msg_type: 'call', __callback_id: func})); }\n"
                + "call('bytedcert.getVerifyParams', {});\n"
                + "call('bytedcert.dialogSize', {width: 300, height: 300});\n"
                + "</script><button onclick=\"call('bytedcert.verifyResult', {code: 0, token: '" + ticket
                + "'})\">Verify</button></body></html>");
    }
}

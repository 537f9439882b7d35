package com.bytedance.feelgood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.ErrorDetail;
import unnamed.HttpResponse2;
import unnamed.RequestExecutor;
import unnamed.TriggerListener;

/**
 * The survey (feelgood) service: the app sets who it is and its network, then triggers an event
 * ("cold_launch"); the server answers which survey tasks to show for it.
 */
public final class ADFeelGoodManager {
    /** Where trigger events go. */
    public static final String TRIGGER_URL = "https://feelgood.example/athena/survey/platform/action/report/";
    private static final ADFeelGoodManager instance = new ADFeelGoodManager();

    private volatile AppInfo appInfo;
    private volatile RequestExecutor executor;

    public static ADFeelGoodManager getInstance() {
        return instance;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setRequestExecutor(RequestExecutor executor) {
        this.executor = executor;
    }

    /** Reports the event; the listener hears the task list, or the failure code and message. */
    public void triggerEvent(String event, Map<String, String> extra, TriggerListener listener) {
        AppInfo info = appInfo;
        RequestExecutor exec = executor;
        if (info == null || exec == null) {
            listener.onFailure(-1, "survey SDK not initialised");
            return;
        }
        try {
            JSONObject user = new JSONObject().put("user_id", info.getUserId()).put("user_name", info.getUserName())
                    .put("web_id", info.getWebId()).put("app_version", info.getAppVersion());
            JSONObject body = new JSONObject().put("app_key", info.getAppKey()).put("channel", info.getChannel())
                    .put("event_id", event).put("user", user)
                    .put("extra", new JSONObject(extra == null ? new HashMap<String, String>() : extra));
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            exec.sendRequest(TRIGGER_URL, headers, body.toString(), response -> onReply(response, listener));
        } catch (Exception e) {
            listener.onFailure(-2, String.valueOf(e.getMessage()));
        }
    }

    private static void onReply(HttpResponse2 response, TriggerListener listener) {
        try {
            JSONObject reply = new JSONObject(response.getBody());
            if (response.getCode() != 200 || reply.optInt("code", -1) != 0) {
                listener.onFailure(reply.optInt("code", response.getCode()), reply.optString("message"));
                return;
            }
            JSONArray tasks = reply.getJSONObject("data").optJSONArray("task_list");
            List<String> list = new ArrayList<>();
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                list.add(tasks.getString(i));
            }
            listener.onSuccess(new ErrorDetail(new ErrorDetail.Data(list)));
        } catch (Exception e) {
            listener.onFailure(response.getCode(), "bad reply: " + e.getMessage());
        }
    }
}

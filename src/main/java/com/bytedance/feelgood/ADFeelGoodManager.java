/*
 * Runs the survey flow through one shared instance. After setAppInfo and setRequestExecutor,
 * triggerEvent posts a JSON report of the event and user, and onReply turns the server's answer
 * into a task id list for the TriggerListener, always on the main looper. The last event's fields
 * and each task's settings text are kept in between. openWithEvent hands them, with the first task
 * id, to the dialog config, replaces any open dialog and loads the task's page.
 */
package com.bytedance.feelgood;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.DialogHelper;
import unnamed.ErrorDetail;
import unnamed.FeelGoodDialogConfig;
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
    /** The survey page of a task. */
    public static final String PAGE_URL = "https://feelgood.example/athena/survey/page/";
    private static final ADFeelGoodManager instance = new ADFeelGoodManager();

    /**
     * Volatile and read once into a local per call, so one call sees a single consistent value
     * even if it is set again meanwhile.
     */
    private volatile AppInfo appInfo;
    private volatile RequestExecutor executor;
    /** The last triggered event and its extra fields, handed to the survey page. */
    private volatile Map<String, Object> lastEvent;
    /** Each task's settings (JSON) as the server gave them. */
    private final Map<String, String> taskSettings = new ConcurrentHashMap<>();
    /** The survey dialog last opened (one at a time). */
    FeelgoodDialog current;

    public static ADFeelGoodManager getInstance() {
        return instance;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setRequestExecutor(RequestExecutor executor) {
        this.executor = executor;
    }

    /**
     * Reports the event; the listener hears the task list, or the failure code and message, on the
     * main thread.
     */
    public void triggerEvent(String event, Map<String, String> extra, TriggerListener listener) {
        AppInfo info = appInfo;
        RequestExecutor exec = executor;
        // Both setters must have run; otherwise the listener gets code -1 and no request is sent.
        if (info == null || exec == null) {
            onMain(() -> listener.onFailure(-1, "survey SDK not initialised"));
            return;
        }
        try {
            JSONObject user = new JSONObject().put("user_id", info.getUserId()).put("user_name", info.getUserName())
                    .put("web_id", info.getWebId()).put("app_version", info.getAppVersion());
            JSONObject body = new JSONObject().put("app_key", info.getAppKey()).put("channel", info.getChannel())
                    .put("event_id", event).put("user", user)
                    .put("extra", new JSONObject(extra == null ? new HashMap<String, String>() : extra));
            Map<String, Object> fields = new HashMap<>(extra == null ? new HashMap<String, String>() : extra);
            // Put after copying extra, so event_id always holds the event argument. For example,
            // extra {scene: home} with event cold_launch gives fields {scene: home, event_id:
            // cold_launch}.
            fields.put("event_id", event);
            // Recorded before the request goes out, so it changes even when the request later
            // fails.
            lastEvent = fields;
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            exec.sendRequest(TRIGGER_URL, headers, body.toString(), response -> onReply(response, listener));
        } catch (Exception e) {
            // Code -2 covers exceptions from building the body or thrown by sendRequest itself.
            onMain(() -> listener.onFailure(-2, String.valueOf(e.getMessage())));
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void onReply(HttpResponse2 response, TriggerListener listener) {
        ErrorDetail detail;
        try {
            JSONObject reply = new JSONObject(response.getBody());
            // This is a failure when the status is not 200 or the body's code is missing or
            // nonzero. The body's code wins: status 200 with code 1001 reports 1001, and status
            // 502 with body {} reports 502.
            if (response.getCode() != 200 || reply.optInt("code", -1) != 0) {
                int code = reply.optInt("code", response.getCode());
                onMain(() -> listener.onFailure(code, reply.optString("message")));
                return;
            }
            // A missing data object throws and lands in the catch, which reports the HTTP status;
            // a missing task_list just gives an empty list.
            JSONArray tasks = reply.getJSONObject("data").optJSONArray("task_list");
            JSONObject settings = reply.getJSONObject("data").optJSONObject("task_settings");
            for (int i = 0; settings != null && settings.names() != null && i < settings.names().length(); i++) {
                String id = settings.names().getString(i);
                taskSettings.put(id, settings.get(id).toString());
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                list.add(tasks.getString(i));
            }
            detail = new ErrorDetail(new ErrorDetail.Data(list));
        } catch (Exception e) {
            onMain(() -> listener.onFailure(response.getCode(), "bad reply: " + e.getMessage()));
            return;
        }
        // Outside the try: an exception of the listener's own is not a bad reply.
        onMain(() -> listener.onSuccess(detail));
    }

    /**
     * Opens the survey page of the entity's first task in a dialog. Without a task (or before
     * setAppInfo) the listener hears error -1 and nothing opens.
     */
    public void openWithEvent(ErrorDetail entity, FeelGoodDialogConfig config, DialogEventListener listener) {
        List<String> tasks = entity == null || entity.getData() == null ? null : entity.getData().getTaskList();
        AppInfo info = appInfo;
        if (tasks == null || tasks.isEmpty() || info == null) {
            listener.onWebViewError(-1, "no survey task", null);
            return;
        }
        String taskId = tasks.get(0);
        config.setTask(taskId, taskSettings.get(taskId), lastEvent);
        FeelgoodDialog dialog = new FeelgoodDialog(config.getContext(), info, config);
        FeelgoodDialog previous = current;
        // Dismissing the earlier dialog runs its own dismiss listener, so its listener hears
        // onDialogClosed before the new dialog takes over.
        if (previous != null) {
            previous.dismiss();
            previous.destroyWebView();
        }
        current = dialog;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(config.getBackgroundColor()));
        dialog.setFallbackListener(listener);
        dialog.setProgressEnabled(config.isShowProgress());
        // A negative timeout sets no deadline; 3 seconds gives a deadline 3000 ms from now.
        if (config.getTimeoutSeconds() >= 0) {
            dialog.setDeadline(new Date(System.currentTimeMillis() + (long) (config.getTimeoutSeconds() * 1000)));
        }
        dialog.setOnDismissListener(d -> {
            dialog.destroyWebView();
            listener.onDialogClosed(dialog.isPositive(), taskId);
        });
        // Uri.Builder encodes the app key and task id as the page's app_key and task_id query
        // parameters.
        dialog.loadUrl(Uri.parse(PAGE_URL).buildUpon().appendQueryParameter("app_key", info.getAppKey())
                .appendQueryParameter("task_id", taskId).build().toString());
        // With a spinner the dialog shows at once; without, when its page has loaded.
        if (config.isShowProgress() && listener.onDialogWillOpen(taskId)) {
            // Because of the short circuit, onDialogWillOpen is asked only when progress is shown,
            // and a false answer leaves the dialog unshown here.
            DialogHelper.showDialog(dialog);
        }
    }
}

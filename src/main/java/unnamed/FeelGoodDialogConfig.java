/*
 * Carries survey dialog options in two stages. The app fixes the context, spinner, timeout and
 * background colour at construction, and may add a window hook. The task id, its settings and the
 * triggering event are written later in one setTask call, so those getters return null until then.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * How a survey dialog opens: its context, whether a spinner shows while the page loads (without
 * it the dialog appears once the page has loaded), how many seconds the page may take before the
 * survey is dropped (negative: no limit), the window's background colour and a hook on its
 * window; the survey SDK fills in the task, its settings and the event that triggered it.
 */
public class FeelGoodDialogConfig {
    private final Context context;
    private final boolean showProgress;
    /**
     * Kept as a double, so fractional limits such as 2.5 seconds can be given.
     */
    private final double timeoutSeconds;
    private final int backgroundColor;
    private WindowSetupCallback windowSetupCallback;
    private String taskId;
    private String taskSetting;
    private Map<String, Object> userEvent;

    public FeelGoodDialogConfig(Context context, boolean showProgress, double timeoutSeconds, int backgroundColor) {
        this.context = context;
        this.showProgress = showProgress;
        this.timeoutSeconds = timeoutSeconds;
        this.backgroundColor = backgroundColor;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public double getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Only the last hook set is kept, and passing null clears it.
     */
    public void setOnViewInitListener(WindowSetupCallback callback) {
        this.windowSetupCallback = callback;
    }

    public WindowSetupCallback getWindowSetupCallback() {
        return windowSetupCallback;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskSetting() {
        return taskSetting;
    }

    public Map<String, Object> getUserEvent() {
        return userEvent;
    }

    /**
     * Sets all three task fields together, so they always come from the same trigger; the map is
     * stored as given, not copied.
     */
    public void setTask(String taskId, String taskSetting, Map<String, Object> userEvent) {
        this.taskId = taskId;
        this.taskSetting = taskSetting;
        this.userEvent = userEvent;
    }
}

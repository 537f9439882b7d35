/*
 * Declares the install component's control surface, with no implementation of its own. Results
 * reach the app through an InstallResult callback or ResultListener. State and server config are
 * pushed in, and request parameters and URLs are built from a Context and a HeaderRequest. Tasks
 * are scheduled after a delay or at a set time. Register requests can report through a
 * JsonCallback or a ResultListener. Accessors expose the id store, tracker, loader, current
 * results and session token.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import unnamed.RetryPolicy;
import unnamed.ResultCallback2;

public interface InstallManager {

    void setCallback(InstallResult resultCallback);

    void setListener(ResultListener listener);

    void updateState(InstallConfig state, ServerConfig config);

    void applyConfig(ExecutorConfig pools, String scope);

    boolean isValidResponse(JSONObject customHeader);

    void applyParams(
            Context context,
            Map<String, String> parameters,
            boolean includeCustomHeader,
            HeaderRequest headerInfo);

    String buildUrl(
            Context context,
            StringBuilder result,
            boolean encrypt,
            HeaderRequest headerInfo);

    void stop();

    void clearState(ServerConfig config);

    void scheduleTask(
            Context context, ServerConfig config, long delayMs, InstallCallback task);

    void scheduleTaskAt(
            Context context, ServerConfig config, long timeMillis, InstallCallback task);

    void requestRegister(boolean refresh, JsonCallback callback);

    void storeString(Context context, String value);

    void setReporter(StatReporter reporter);

    void onStateChanged(ServerConfig config);

    void requestRegisterListener(boolean refresh, ResultListener listener);

    RetryPolicy getTracker();

    InstallIdStore getStorage();

    ResultCallback2 getLoader();

    InstallResult getConfig();

    InstallConfig getConfigInfo();

    String getSessionToken();

    String getDeviceId();

    /** Watches the app's activities (whether one is resumed picks the register interval). */
    void initApp(android.app.Application application, String appId);

    /** Tells the observer the kept ids at once, then every new set the server hands out. */
    void loadIds(IdObserver observer);

}

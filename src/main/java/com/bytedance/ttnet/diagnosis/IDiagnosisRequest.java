/*
 * Controls one diagnosis run: start it with a callback, cancel it, pass extra commands, or attach
 * user info.
 */
package com.bytedance.ttnet.diagnosis;

/**
 * A network diagnosis run: started once with the callback that gets its report.
 */
public interface IDiagnosisRequest {
    void start(IDiagnosisCallback callback);

    void cancel();

    void doExtraCommand(String command, String param);

    void setUserExtraInfo(String userExtraInfo);
}

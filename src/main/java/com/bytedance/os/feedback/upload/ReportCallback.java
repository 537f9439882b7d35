/*
 * Callback receiving a report id with an error code, a failure or completion.
 */
package com.bytedance.os.feedback.upload;

public interface ReportCallback
{
    void onError(int id, int code);
    void onFailure(int id);
    void onFinish(int id);
}

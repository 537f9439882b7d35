/*
 * Receives messages that ToastUtils hands to a Context implementing it instead of showing a Toast.
 */
package com.bytedance.common.utility;

@Deprecated
public interface MessageListener {
    public void onMessage(int event, String message);

    public void onMessageWithDuration(int event, String messsage, int duration,
            int gravity);
}

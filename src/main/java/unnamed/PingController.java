/*
 * Sends a single extra ping when the app returns from background to foreground, then waits for the
 * pong. The pong, via onPongReceived, clears the pending flag and cancels the timeout. If the
 * timeout task runs first, the listener's onPingTimeout is called. The sender must be set before a
 * state change for any ping to go out.
 */
package unnamed;

import android.os.Handler;

import com.bytedance.common.utility.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

public class PingController {
    private Handler handler;
    private PingTimeoutListener timeoutListener;
    private WsConnection sender;
    /**
     * This is true from scheduling until either a pong arrives or the timeout fires. While it is
     * true, further state changes send no new ping.
     */
    private AtomicBoolean pingPending = new AtomicBoolean(false);
    /**
     * Starts as null, so the very first onAppStateChanged call can never count as a
     * background-to-foreground switch.
     */
    private AppState state;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // getAndSet clears the flag atomically, so the listener fires at most once per ping,
            // and not at all if a pong already cleared it.
            if (pingPending.getAndSet(false)) {
                Logger.d("WsChannelSdk_ok", "补偿ping发生了超时，准备重连");
                if (timeoutListener != null) {
                    timeoutListener.onPingTimeout();
                }
            }
        }
    };

    public PingController(PingTimeoutListener timeoutListener, Handler handler) {
        this.timeoutListener = timeoutListener;
        this.handler = handler;
    }

    public void setSender(WsConnection sender) {
        this.sender = sender;
    }

    public void onAppStateChanged(AppState newState) {
        if (!pingPending.get()) {
            boolean needSend = isSwitchingToForeground(newState);
            if (needSend) {
                Logger.d("WsChannelSdk_ok", "后台切换前台，发送补偿ping");
            }

            // Exceptions from sendPing are only printed. Because schedulePingTimeout comes after
            // sendPing, a failed send schedules no timeout.
            if (needSend) {
                try {
                    if (null != sender) {
                        sender.sendPing(ByteString.EMPTY);
                        schedulePingTimeout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The new state is recorded on every call, even when the send is skipped or fails, so the
        // next transition is judged against it.
        state = newState;
    }

    public boolean isPingPending() {
        return pingPending.get();
    }

    /**
     * This may run without a ping pending. It then just resets the flag and removes any posted
     * timeout.
     */
    public void onPongReceived() {
        Logger.d("WsChannelSdk_ok", "补偿ping之后接受到了pong");
        this.pingPending.set(false);
        handler.removeCallbacks(timeoutTask);
    }

    private boolean isSwitchingToForeground(AppState newState) {
        // Only BACKGROUND to FOREGROUND qualifies. For example, LIGHT_DOZE or DOZE to FOREGROUND
        // sends no ping.
        return state == AppState.STATE_BACKGROUND && newState == AppState.STATE_FOREGROUND;
    }

    private void schedulePingTimeout() {
        pingPending.set(true);
        // Removing first keeps at most one timeout posted, which then fires 5000 ms after the
        // latest ping.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 5000L);
    }

    public interface PingTimeoutListener {
        void onPingTimeout();
    }

}

/*
 * Drives voice recognition through the PC manager service for one package. initialize must run
 * first: it stores the context, resolves the package name, fetches the service proxy and registers
 * a callback stub; without it the proxy is null and every start fails. startRecognize throttles,
 * records the listener and popup, and asks the service to begin; stopRecognize ends the session
 * and closes the popup. Start failures are posted to a main-looper handler that calls the
 * listener's onError.
 */
package android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.pc.ISmtPCManager;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.voice.ISmtVoiceCommandCallback;

public class VoiceCommandManager {
    private Context context;
    /**
     * Bound to the main looper, so onError runs on the main thread even when startRecognize is
     * called from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 13101: a start failed; obj is the error code for the listener
            if (msg.what == 13101 && listener != null) {
                // msg.obj is the Integer boxed from 10001 by obtainMessage, so the cast and
                // unboxing hold for messages posted by this class.
                listener.onError((Integer) msg.obj);
            }
        }
    };
    private VoiceCommandCallback listener;
    /**
     * Starts at 0, so the first start passes the throttle: now minus 0 is far above 500.
     */
    private long lastStartTime;
    private String packageName;
    private ISmtPCManager pcManager;
    private VoiceInputPopView popView;
    private int recognizeMode;
    public boolean recognizing;
    private TelecomManager telecomManager;
    private RecognitionCallback callback = new RecognitionCallback();
    /**
     * Cleared at every start that passes the throttle; stopRecognize uses it to choose between its
     * immediate and gradual paths, and hasVoiceInput exposes it.
     */
    private boolean voiceInputActive = false;
    private SmtWaveView waveView = null;

    public void initialize(Context context) {
        this.context = context;
        // Setup runs only while packageName is empty, so a second initialize call just swaps the
        // context and keeps the first package name, service proxy and registration.
        if (TextUtils.isEmpty(this.packageName)) {
            this.packageName = context.getPackageName();
            this.telecomManager = (TelecomManager) context.getSystemService("telecom");
            this.pcManager = PcModeHelper.getPcManager();
            try {
                if (this.pcManager != null) {
                    this.pcManager.registerCallback(this.packageName, this.callback);
                }
            } catch (RemoteException e) {
                // A RemoteException is only printed; the proxy stays set and initialization ends
                // normally.
                e.printStackTrace();
            }
        }
    }

    class RecognitionCallback extends ISmtVoiceCommandCallback.Stub {
        /**
         * Null until resetBuffer; startRecognize resets it before each remote start so each
         * session begins with an empty buffer.
         */
        private StringBuffer buffer;

        RecognitionCallback() {
        }

        public void resetBuffer() {
            this.buffer = new StringBuffer();
        }
    }

    public boolean startRecognize(VoiceCommandCallback listener, int mode, boolean showDialog) {
        Log.d("SmtVoiceCommandManager", "startRecongnize(), " + this.packageName);
        long now = System.currentTimeMillis();
        // Measured from the last accepted start: with a start at 1000 ms, a call at 1400 ms is
        // rejected (400 < 500) and leaves lastStartTime at 1000, so a retry at 1500 ms passes. A
        // throttled call posts no error.
        if (-1 != this.lastStartTime && now - this.lastStartTime < 500) {
            Log.w("SmtVoiceCommandManager", "startRecognizing is fast!");
            return false;
        }
        // Stored before the service is asked, so even a failed start blocks another attempt for
        // 500 ms.
        this.lastStartTime = now;
        this.voiceInputActive = false;
        try {
            // If the service already reports recognizing, nothing is set up and control falls to
            // the failure path below.
            if (this.pcManager != null && !this.pcManager.isRecognizing()) {
                this.recognizing = true;
                this.recognizeMode = mode;
                if (this.listener != listener) {
                    this.listener = listener;
                }
                // A fresh popup is built only when showDialog is true and bit 2 of mode is set;
                // for example mode 3 with showDialog builds one, while mode 1, or showDialog
                // false, uses the listener's popup, which may be null.
                if (!showDialog || (mode & 2) == 0) {
                    this.popView = listener.getVoiceInputPopView();
                } else {
                    this.popView = new VoiceInputPopView(this.context);
                }
                // A null popup leaves waveView null, which steers stopRecognize to its immediate
                // path when no voice input was seen.
                this.waveView = this.popView != null ? this.popView.getWaveView() : null;
                this.callback.resetBuffer();
                // On success recognizing stays true until stopRecognize; a false return falls
                // through to the failure path.
                if (this.pcManager.startRecongnize(this.packageName, this.callback, mode)) {
                    return true;
                }
            }
            Log.d("SmtVoiceCommandManager", "start recongnize failed : " + this.packageName);
            this.recognizing = false;
            // Reports error code 10001 asynchronously; the handler reads the listener field at
            // delivery, and the busy or null-proxy path leaves that field as it was from any
            // earlier start.
            this.handler.obtainMessage(13101, 10001).sendToTarget();
        } catch (RemoteException e) {
            // A RemoteException clears recognizing but posts no error, so the listener gets no
            // onError for it.
            e.printStackTrace();
            this.recognizing = false;
        }
        return false;
    }

    public boolean startRecognizeWithPopup(VoiceCommandCallback listener, int mode) {
        return startRecognize(listener, mode, true);
    }

    /**
     * With neither voice input nor a wave view, the service gets stopRecongnize(true), the popup
     * closes at once and the listener gets onRecordEnd(false); otherwise the popup is dismissed
     * first, then the service gets stopRecongnize(false), with no listener call. recognizing is
     * cleared after either path, but a RemoteException skips that and leaves it true.
     */
    public void stopRecognize() {
        Log.d("SmtVoiceCommandManager", "stopRecongnize(), mHasVoiceInput = " + this.voiceInputActive);
        try {
            // Only logs when there is no proxy or no session started by this manager.
            if (this.pcManager != null && this.recognizing) {
                if (!this.voiceInputActive && this.waveView == null) {
                    this.pcManager.stopRecongnize(true);
                    updatePopView(true);
                    if (this.listener != null) {
                        this.listener.onRecordEnd(false);
                    }
                } else {
                    updatePopView(false);
                    this.pcManager.stopRecongnize(false);
                }
                this.recognizing = false;
            } else {
                Log.d("SmtVoiceCommandManager", "stopRecongnize(), is not recognizing!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void updatePopView(boolean immediately) {
        // The instanceof test also rejects a null popView; a popup that is not showing is left
        // alone.
        if (this.popView instanceof VoiceInputPopView) {
            VoiceInputPopView view = this.popView;
            if (view.isShowing()) {
                // When immediately is false, dismissPopup below always receives false.
                if (immediately) {
                    view.endAndDismiss(false);
                } else {
                    view.dismissPopup(immediately);
                }
            }
        }
    }

    public boolean isIdle() {
        try {
            // Reflects the service's state, not this manager's recognizing flag; a missing proxy
            // or a RemoteException counts as idle.
            if (this.pcManager != null && this.pcManager.isRecognizing()) {
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean hasVoiceInput() {
        return this.voiceInputActive;
    }
}

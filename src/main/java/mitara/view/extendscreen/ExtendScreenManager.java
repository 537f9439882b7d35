/*
 * Contract for reading and setting the extended-screen state, a byte built from the BIT_STATE
 * flags. It also covers subscribing observers that receive enter, change and exit events on a
 * Handler the caller chooses.
 */
package mitara.view.extendscreen;

import android.os.Handler;

public interface ExtendScreenManager {
    public static final String SERVICE_NAME = "extend_screen";

    /**
     * NONE is zero, and SOURCE and SINK are distinct single bits.
     */
    public static final byte BIT_STATE_NONE = 0x00;
    public static final byte BIT_STATE_SOURCE = 0x01;
    public static final byte BIT_STATE_SINK = 0x02;

    public interface ExtendScreenObserver {
        void onExtendScreenStateEnter(byte state);
        void onExtendScreenStateChanged(byte state);
        void onExtendScreenStateExit();
    }

    public byte getExtendScreenState();

    public boolean sendCommand(String cmd, String arg);
    public boolean setExtendScreenState(byte state);
    public void registerStateObserver(ExtendScreenObserver observer, Handler handler);
    public void unregisterStateObserver(ExtendScreenObserver observer);
}

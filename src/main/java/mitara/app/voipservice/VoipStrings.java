/*
 * Turns numeric VoIP call state codes and disconnect cause codes into readable constant names for
 * logging, with a fallback string for any code not listed.
 */
package mitara.app.voipservice;

public class VoipStrings {
    public static String stateName(int s) {
        // Tests each listed code in turn: 5 ends at STATE_CALL_CALLING, while unlisted values such
        // as 0 or 12 fall through to "Invalid status".
        return s == 11 ? "STATE_HANGUPING"
                : s == 10 ? "STATE_PENDING_HANGUP"
                : s == 9 ? "STATE_INVITING_BOTTOM_HALF"
                : s == 8 ? "STATE_INVITING_TOP_HALF"
                : s == 7 ? "STATE_CANT_TOUCH_TURN"
                : s == 1 ? "STATE_CALL_CONFIRMED"
                : s == 6 ? "STATE_CALL_INCOMING"
                : s == 5 ? "STATE_CALL_CALLING"
                : s == 3 ? "STATE_CALL_DISCONNECTED"
                : s == 4 ? "STATE_CORE_NOT_READY"
                : s == 2 ? "STATE_CALL_ERROR"
                : "Invalid status";
    }

    public static String errorReasonName(int s) {
        // Covers only 1001 to 1008; anything else, such as 0, gives "Invalid error reason".
        return s == 1008 ? "ERROR_SERVER_MAINTAIN"
                : s == 1007 ? "ERROR_REASON_NO_RTP"
                : s == 1006 ? "ERROR_REASON_AUTH_FAILED"
                : s == 1005 ? "ERROR_REASON_TIME_NONE"
                : s == 1004 ? "ERROR_REASON_NETWORK"
                : s == 1003 ? "ERROR_REASON_BUSY"
                : s == 1002 ? "ERROR_REASON_VERSION_EXPIRED"
                : s == 1001 ? "ERROR_REASON_DECLINE"
                : "Invalid error reason";
    }
}

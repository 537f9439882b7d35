/*
 * Represents one VoIP call's number, call id, status code, direction, reason text, disconnect
 * cause and fake flag as a Parcelable whose fields are set only in the constructor. Booleans cross
 * the Parcel as ints, 1 for true and 0 for false. The CREATOR reads the values into locals in
 * write order and then calls the public constructor. toString turns status and disconnectCause
 * into names through VoipStrings.
 */
package mitara.app.voipservice;

import android.os.Parcel;
import android.os.Parcelable;

public class VoipCall implements Parcelable {
    private String phoneNumber;
    private int callId;
    private int status;
    private boolean isIncoming;
    private String reason;
    private int disconnectCause;
    private boolean isFake;

    public VoipCall(String phoneNumber, int callId, int status, boolean isIncoming, String reason,
                    int disconnectCause, boolean isFake) {
        this.phoneNumber = phoneNumber;
        this.callId = callId;
        this.status = status;
        this.reason = reason;
        this.disconnectCause = disconnectCause;
        this.isIncoming = isIncoming;
        this.isFake = isFake;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoipCall> CREATOR = new Creator<VoipCall>() {
        @Override
        public VoipCall createFromParcel(Parcel parcel) {
            VoipCall.class.getClassLoader();
            String phoneNumber = parcel.readString();
            int callId = parcel.readInt();
            int status = parcel.readInt();
            // Only 1 reads back as true, so the 0 written for false comes back as false; the fake
            // flag below uses the same rule.
            boolean incoming = parcel.readInt() == 1;
            String reason = parcel.readString();
            int disconnectCause = parcel.readInt();
            boolean fake = parcel.readInt() == 1;
            return new VoipCall(phoneNumber, callId, status, incoming, reason, disconnectCause, fake);
        }

        @Override
        public VoipCall[] newArray(int size) {
            return new VoipCall[size];
        }
    };

    /**
     * An unlisted status or cause code prints as the VoipStrings fallback text instead of as a
     * number.
     */
    public String toString() {
        return "number:" + phoneNumber
                + ", callId:" + callId
                + ", status:" + VoipStrings.stateName(status)
                + ", isIncoming:" + isIncoming
                + ", reason:" + reason
                + ", disconnectCause:" + VoipStrings.errorReasonName(disconnectCause)
                + ", isFake:" + isFake;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumber);
        dest.writeInt(this.callId);
        dest.writeInt(this.status);
        dest.writeInt(this.isIncoming ? 1 : 0);
        dest.writeString(this.reason);
        dest.writeInt(this.disconnectCause);
        dest.writeInt(this.isFake ? 1 : 0);
    }
}

/*
 * Serializable record of one comet message that MessageParser fills from JSON: version, opcode,
 * body, message id, lifetime and an error code. log writes every field to CometLogger between two
 * separator lines.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

public class MessageEntity implements Serializable {

    /**
     * Serialized instances read back only while this value stays the same, so changing it breaks
     * deserialising stored objects.
     */
    private static final long serialVersionUID = 6454963387786386904L;

    private String mVersion;
    private String mOpcode;
    private String mBody;
    private long mMid;
    private long mLifetime;
    /**
     * MessageParser.parseMessage never sets this, so parsed messages keep 0 here.
     */
    private int mError;

    public String getBody() {
        return this.mBody;
    }

    public int getError() {
        return this.mError;
    }

    public long getLifetime() {
        return this.mLifetime;
    }

    public long getMid() {
        return this.mMid;
    }

    public String getOpcode() {
        return this.mOpcode;
    }

    public String getVersion() {
        return this.mVersion;
    }

    public void log(String tag) {
        // A null or empty tag falls back to a default tag, so the dump lines always share one tag.
        if (TextUtils.isEmpty(tag)) tag = "CommonMessageEntity";
        CometLogger.log(tag, "=======================");
        CometLogger.log(tag, "mOpcode = " + this.mOpcode);
        CometLogger.log(tag, "mBody = " + this.mBody);
        CometLogger.log(tag, "mVersion = " + this.mVersion);
        CometLogger.log(tag, "mMid = " + this.mMid);
        CometLogger.log(tag, "mLifetime = " + this.mLifetime);
        CometLogger.log(tag, "mError = " + this.mError);
        CometLogger.log(tag, "=======================");
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public void setError(int mError) {
        this.mError = mError;
    }

    public void setLifetime(long mLifetime) {
        this.mLifetime = mLifetime;
    }

    public void setMid(long mMid) {
        this.mMid = mMid;
    }

    public void setOpcode(String mOpcode) {
        this.mOpcode = mOpcode;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }
}

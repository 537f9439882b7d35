/*
 * Holds per-user connection settings for a comet link: token, host, port, error code, heartbeat
 * interval, key and protocol version. clear() wipes only the session fields set after a handshake,
 * so the same instance can be reused for reconnecting the same uid. The heartbeat is stored in
 * seconds and exposed both as text and in milliseconds.
 */
package unnamed;

import java.io.Serializable;

public class CommonCometEntity implements Serializable {

    private static final long serialVersionUID = -7784640529101467862L;

    private String mToken;
    private String mUid;
    private String mHost;
    private int mPort;
    private int mError;

    private int mHeartbeat;
    private byte[] mKey;
    private String mVersion = "1.0";

    public CommonCometEntity(String uid) {
        this.mUid = uid;
        // The heartbeat defaults to 240 seconds, so getHeartMilliSecond returns 240000 until
        // setHeartbeat changes it.
        this.mHeartbeat = 240;
    }

    /**
     * Keeps mUid, mHeartbeat and mVersion, so only connection-specific data is reset.
     */
    public void clear() {
        mToken = null;
        mHost = null;
        mPort = 0;
        mError = 0;
        mKey = null;
    }

    public String getHeartbeat() {
        return String.valueOf(mHeartbeat);
    }

    public int getHeartMilliSecond() {
        // Converts seconds to milliseconds with int arithmetic, e.g. 240 gives 240000.
        return mHeartbeat * 1000;
    }

    public String getHost() {
        return mHost;
    }

    public byte[] getKey() {
        return mKey;
    }

    public int getPort() {
        return mPort;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public int getError() {
        return mError;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getUid() {
        return mUid;
    }

    public void setError(int error) {
        this.mError = error;
    }

    public void setHeartbeat(int mHeartbeat) {
        this.mHeartbeat = mHeartbeat;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    /**
     * Takes Base64 text and stores the decoded bytes; getKey returns that same array, not a copy.
     */
    public void setKey(String mKey) {
        this.mKey = android.util.Base64.decode(mKey, android.util.Base64.DEFAULT);
    }

    public void setPort(int mPort) {
        this.mPort = mPort;
    }

    public void log() {
        CometLogger.log("CommonCometEntity", "=======================");
        // the token itself is kept out of the log
        CometLogger.log("CommonCometEntity", "mToken = " + (mToken == null ? "null" : "<hidden>"));
        CometLogger.log("CommonCometEntity", "mUid = " + mUid);
        CometLogger.log("CommonCometEntity", "mHeartbeat = " + mHeartbeat);
        CometLogger.log("CommonCometEntity", "mHost = " + mHost);
        CometLogger.log("CommonCometEntity", "mPort = " + mPort);
        CometLogger.log("CommonCometEntity", "mError = " + mError);
        CometLogger.log("CommonCometEntity", "mVersion = " + mVersion);
        CometLogger.log("CommonCometEntity", "=======================");
    }
}

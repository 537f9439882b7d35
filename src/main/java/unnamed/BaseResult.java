/*
 * Plain mutable holder: the constructor sets only success and code, and the error fields, url,
 * logId and secondaryDecisionConf stay null or zero until a caller assigns them.
 */
package unnamed;

/**
 * Result of one account request: success, the request's api code, and the error details filled in
 * by BaseAccountRequest.
 */
public class BaseResult {
    public boolean success;
    public int code;
    public int errorCode;
    public int detailErrorCode;
    public String errorMsg;
    public String url;
    public String logId;
    public String secondaryDecisionConf;

    public BaseResult(boolean success, int code) {
        this.success = success;
        this.code = code;
    }
}

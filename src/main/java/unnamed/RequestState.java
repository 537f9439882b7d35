/*
 * Mutable record created from the params before the request runs.
 */
package unnamed;

/**
 * What one run of an account request found out: final url, log id, error code and texts.
 */
public class RequestState {
    public final RequestParams3 requestParams;
    public String url;
    public String logId;
    public int errorCode;
    public String errorMessage;
    public String description;
    public String decisionConf;
    public String secondaryDecisionConf;
    public long userId;
    public String token;

    public RequestState(RequestParams3 params) {
        requestParams = params;
        // url starts as the request's url and can be overwritten with the final one, while
        // requestParams keeps the request itself.
        url = params.url;
    }
}

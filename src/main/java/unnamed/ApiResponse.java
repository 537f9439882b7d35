/*
 * Adds parsed data, platform and message fields to BaseResult; they are public and filled after
 * construction.
 */
package unnamed;

/**
 * A result that carries parsed response data, and the platform and message of the call.
 */
public class ApiResponse<K extends ApiResponse3> extends BaseResult {
    public K parsedData;
    public String platform;
    public String message;

    public ApiResponse(boolean success, int code) {
        super(success, code);
    }
}

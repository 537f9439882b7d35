/*
 * Stores the given data object as parsedData at construction, so the request's own parameters
 * travel with the result.
 */
package unnamed;

/**
 * A result built around the request's own data object (login or SMS code parameters).
 */
public class ApiResponse2<T extends ApiResponse3> extends ApiResponse<T> {
    public ApiResponse2(boolean success, int code, T data) {
        super(success, code);
        parsedData = data;
    }
}

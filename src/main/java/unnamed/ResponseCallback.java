/*
 * Single callback through which a RequestExecutor delivers the reply.
 */
package unnamed;

/**
 * Gets the reply of a request the app sent for the survey SDK.
 */
public interface ResponseCallback {
    void onResponse(HttpResponse2 response);
}

package unnamed;

/** Handed back to the caller of the deprecated NetworkRequests posts in the hooks array it passes. */
public interface ResponseHook {
}

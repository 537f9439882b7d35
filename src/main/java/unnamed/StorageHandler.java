package unnamed;

/**
 * The host app's storage given to the account SDK through its bridge.
 */
public interface StorageHandler {
}

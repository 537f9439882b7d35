/*
 * Has a private constructor and no members, so only its class object is ever used.
 */
package unnamed;

/**
 * Its class object is the lock held while header JSON objects are merged.
 */
public final class JsonLock {
    private JsonLock() {
    }
}

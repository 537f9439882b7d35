/*
 * A single-method interface, so a lambda can implement it.
 */
package unnamed;

/** A request that can drop its callback. */
public interface Detachable {
    void detach();
}

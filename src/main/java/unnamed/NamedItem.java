/*
 * Declares one getter that returns a name string for implementers.
 */
package unnamed;

public interface NamedItem {
    public String getName();
}

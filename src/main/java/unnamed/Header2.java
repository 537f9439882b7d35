/*
 * Defines a header as a name and a value read through getters.
 */
package unnamed;

@Deprecated
public interface Header2 {
    String getName();
    String getValue();
}

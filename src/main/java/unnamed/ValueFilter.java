/*
 * Test that decides, returning true or false, whether a value passes for the given ParamKey.
 */
package unnamed;

public interface ValueFilter {
    boolean check(ParamKey info, String value);
}

/*
 * Adds no members of its own to HttpCaller.
 */
package unnamed;

public interface NetCallback extends HttpCaller {
}

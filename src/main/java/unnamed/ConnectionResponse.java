/*
 * A StreamConnection under another name, adding no members of its own.
 */
package unnamed;

public interface ConnectionResponse extends StreamConnection {
}

/*
 * Lets callers read the AccountSession from any result type that carries one, whatever its other
 * fields.
 */
package unnamed;

public interface ResultHolder {
   AccountSession getResult();
}

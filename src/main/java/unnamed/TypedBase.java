/*
 * Empty abstract base that carries two type parameters and has no members.
 */
package unnamed;

public abstract class TypedBase<T, B> {
}

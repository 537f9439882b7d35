/*
 * Generic interface with no methods; it only names the type parameters T and R.
 */
package unnamed;

public interface Converter<T, R> {

}

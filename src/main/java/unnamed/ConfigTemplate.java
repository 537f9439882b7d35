/*
 * Marker interface for configuration types, with no members to implement.
 */
package unnamed;

public interface ConfigTemplate<T extends ConfigTemplate> {

}

/*
 * Values are logged by ordinal, 0, 1 and 2, so reordering them changes logged data.
 */
package unnamed;

/** Address family of the remote socket, logged by ordinal. */
public enum AddressFamily {
    ADDRESS_FAMILY_UNSPECIFIED, ADDRESS_FAMILY_IPV4, ADDRESS_FAMILY_IPV6
}

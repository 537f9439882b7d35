/*
 * Non-instantiable holder of the login history's default limit of 10.
 */
package unnamed;

/** Defaults of the login history. */
public final class CacheDefaults {
    public static final int maxCount = 10;

    private CacheDefaults() {
    }
}

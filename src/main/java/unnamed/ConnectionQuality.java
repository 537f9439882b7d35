/*
 * Bandwidth quality levels, with UNKNOWN used before any average exists.
 */
package unnamed;

public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}

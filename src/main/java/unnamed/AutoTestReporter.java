/*
 * One boolean query whose answer switches the reporting of settings reads.
 */
package unnamed;

/**
 * Auto-test hook of the settings SDK: while enabled, every settings read is reported.
 */
public interface AutoTestReporter {
    boolean isEnabled();
}

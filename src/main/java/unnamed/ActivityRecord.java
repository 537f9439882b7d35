/*
 * An immutable pair of an activity's class name and the time it was resumed.
 */
package unnamed;

/**
 * An activity the user saw: its class name and when it was resumed.
 */
public class ActivityRecord {
    public final String name;
    public final long resumeTime;

    public ActivityRecord(String name, long resumeTime) {
        this.name = name;
        this.resumeTime = resumeTime;
    }
}

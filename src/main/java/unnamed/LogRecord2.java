/*
 * Plain holder of one logged event, with public mutable fields and no behavior.
 */
package unnamed;

public class LogRecord2 {
    public String eventName;
    public boolean deleted;
    public int priority;
    public long timestamp;
    public boolean uploaded;
    public int retryCount;
    public String payload;
}

/*
 * Holds a random delay in milliseconds, drawn once at class load, from 3600000 to 7199999 (one to
 * two hours).
 */
package unnamed;

public class RetryDelay {
    public static final int delayMillis = (((int) (Math.random() * 3600000.0d)) + 3600000);
}

/*
 * Callback contract that delivers a chosen time as one long millisecond value.
 */
package mitara.widget;

public interface OnTimeSetListener {
    public void onTimeSet(long millis);
}

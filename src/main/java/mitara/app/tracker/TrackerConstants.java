/*
 * Shared static values; dataType is the data type TransportFactory stamps on every event bundle.
 */
package mitara.app.tracker;

public  class TrackerConstants {

    public static int defaultType = 0;

    public static int dataType = 1;

    public static String defaultId = "6951";

    public static String beginTimeKey = "begin_time";

    public static String endTimeKey = "end_time";
}

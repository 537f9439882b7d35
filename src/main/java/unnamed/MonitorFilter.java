package unnamed;

/**
 * Decides per monitor record, given the previous session id and the user's unique id.
 */
public interface MonitorFilter {

    boolean filter(com.bytedance.applog.monitor.MonitorKey last, String preSessionId, String userUniId);
}

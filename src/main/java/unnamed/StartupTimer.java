/*
 * Records wall-clock timestamps in static fields for app start, activity create and resume,
 * content load, request, response and first frame. Each mark is kept from the first call only, and
 * the getters return 0 for any mark not yet made.
 */
package unnamed;

/**
 * 应用启动时间内部统计
 */
public class StartupTimer {

    private static long applicationStartTime;

    private static long activityCreateTime;

    private static long activityResumeTime;

    private static long contentLoadTime;

    /**
     * markRequest and markResponse hold the first request and response times, which are read
     * through getRequestTime and getResponseTime.
     */
    private static long markRequest;

    private static long markResponse;

    private static long firstFrameTime;

    public static void markApplicationStart() {
        // A value above 0 means the mark is already set, so later calls keep the earliest time;
        // every mark method follows this pattern.
        if (applicationStartTime > 0) {
            return;
        }
        // currentTimeMillis is wall-clock time, so the difference between two marks can shift if
        // the system clock changes between them.
        applicationStartTime = System.currentTimeMillis();
    }

    public static void markActivityCreate() {
        if (activityCreateTime > 0) {
            return;
        }
        activityCreateTime = System.currentTimeMillis();
    }

    public static void markActivityResume() {
        if (activityResumeTime > 0) {
            return;
        }
        activityResumeTime = System.currentTimeMillis();
    }

    public static void markContentLoad() {
        if (contentLoadTime > 0) {
            return;
        }
        contentLoadTime = System.currentTimeMillis();
    }

    public static void markRequestTime() {
        if (markRequest > 0) {
            return;
        }
        markRequest = System.currentTimeMillis();
    }

    public static void markResponseTime() {
        if (markResponse > 0) {
            return;
        }
        markResponse = System.currentTimeMillis();
    }

    public static void markFirstFrame() {
        if (firstFrameTime > 0) {
            return;
        }
        firstFrameTime = System.currentTimeMillis();
    }

    /**
     * Each getter returns 0 until its matching mark method has run.
     */
    public static long getApplicationStartTime() {
        return applicationStartTime;
    }

    public static long getContentLoadTime() {
        return contentLoadTime;
    }

    public static long getActivityCreateTime() {
        return activityCreateTime;
    }

    public static long getActivityResumeTime() {
        return activityResumeTime;
    }

    public static long getRequestTime() {
        return markRequest;
    }

    public static long getFirstFrameTime() {
        return firstFrameTime;
    }

    public static long getResponseTime() {
        return markResponse;
    }
}

/*
 * Log sink that prints each record to Android's log under the "AppLog" tag, choosing the priority
 * from the record's type, but only while the app log instance reports debug mode.
 */
package unnamed;

import android.util.Log;

import com.bytedance.applog.AppLogInstance;

public class ConsoleLogger implements LogSink {

    private final AppLogInstance config;

    public ConsoleLogger(AppLogInstance config) {
        this.config = config;
        // The constructor sends its own startup record through accept, so that record prints only
        // if debug mode is already on.
        this.accept(LogRecord.builder()
                .setAppId(config.getAppId())
                .setLevel(1)
                .setThreadName(Thread.currentThread().getName())
                .setMessage("Console logger debug is:" + config.isDebugMode())
                .build());
    }

    @Override
    public void accept(LogRecord record) {
        // Debug mode is asked for on every record rather than read once at construction.
        if (!config.isDebugMode()) {
            return;
        }
        // 0 verbose, 2 info, 3 warn, 4 and 5 error, anything else debug
        switch (record.getType()) {
            case 0: {
                Log.v("AppLog", record.getMessage());
            }
            break;
            default: {
                Log.d("AppLog", record.getMessage());
            }
            break;
            case 2: {
                Log.i("AppLog", record.getMessage());
            }
            break;
            case 3: {
                // Only the warn and error priorities pass the record's throwable on.
                Log.w("AppLog", record.getMessage(), record.getThrowable());
            }
            break;
            case 4:
            case 5: {
                Log.e("AppLog", record.getMessage(), record.getThrowable());
            }
            break;
        }
    }
}

/*
 * Sink that forwards records to an installer logger by type: 1 to debug, 2 to info, 3 to warn, 4
 * to error, and any other type, including 0 and 5, to verbose.
 */
package unnamed;

import com.bytedance.bdinstall.Logger3;

public class InstallLogSink implements LogSink {

    private final Logger3 installer;

    public InstallLogSink(Logger3 installer) {
        this.installer = installer;
    }

    @Override
    public void accept(LogRecord record) {
        // Without an installer, every record is dropped.
        if (installer == null) {
            return;
        }
        switch (record.getType()) {
            case 1: {
                // Each call passes the record's tag and throwable.
                installer.logDebug(record.getTag(), record.getThrowable());
            }
            break;
            case 2: {
                installer.logInfo(record.getTag(), record.getThrowable());
            }
            break;
            case 3: {
                installer.logWarn(record.getTag(), record.getThrowable());
            }
            break;
            case 4: {
                installer.logError(record.getTag(), record.getThrowable());
            }
            break;
            default: {
                installer.logVerbose(record.getTag(), record.getThrowable());
            }
            break;
        }
    }
}

package unnamed;

import com.bytedance.bdinstall.O00O00Oo;

/**
 * Forwards records to the installer's logging methods by type; the message text is not passed on,
 * only the tag and throwable.
 */
public class InstallLogSink implements LogSink {

    private final O00O00Oo installer;

    public InstallLogSink(O00O00Oo installer) {
        this.installer = installer;
    }

    @Override
    public void accept(LogRecord record) {
        // A sink built with a null installer silently discards every record.
        if (installer == null) {
            return;
        }
        switch (record.getType()) {
            case 1: {
                installer.O00000Oo(record.getTag(), record.getThrowable());
            }
            break;
            case 2: {
                installer.O00000o(record.getTag(), record.getThrowable());
            }
            break;
            case 3: {
                installer.O00000o0(record.getTag(), record.getThrowable());
            }
            break;
            case 4: {
                installer.O00000oO(record.getTag(), record.getThrowable());
            }
            break;
            default: {
                installer.O000000o(record.getTag(), record.getThrowable());
            }
            break;
        }
    }
}

/*
 * Receiver to which the loggers hand each built LogRecord.
 */
package unnamed;

public interface LogSink {

    void accept(LogRecord record);
}

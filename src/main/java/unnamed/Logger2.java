/*
 * Logging contract with error, debug, info, warn and verbose overloads, each taking a message
 * whose {} placeholders are filled from the trailing arguments, plus setAppId to bind the logger
 * to an app. Overloads can also take an int type and a list of extra tags.
 */
package unnamed;

import java.util.List;

public interface Logger2 {

    void error(int type,
               String msg,
               Throwable throwable,
               Object... params);

    void error(int type,
               String msg,
               Object... params);

    /**
     * With a tag list the throwable follows the format string, but without one it follows msg, so
     * argument order differs between the two forms.
     */
    void error(int type,
               List<String> tags,
               String format,
               Throwable throwable,
               Object... args);

    void error(int type,
               List<String> tags,
               String format,
               Object... args);

    void setAppId(String appId);

    void error(String msg,
               Throwable throwable,
               Object... params);

    void error(List<String> tags,
               String format,
               Throwable throwable,
               Object... args);

    void error(List<String> tags,
               String format,
               Object... args);

    /**
     * Only error has throwable overloads; for debug, info, warn and verbose, a Throwable passed
     * among the params is just another varargs entry.
     */
    void debug(int type,
               String msg,
               Object... params);

    void debug(int type,
               List<String> tags,
               String format,
               Object... args);

    void debug(String msg,
               Object... params);

    void debug(List<String> tags,
               String format,
               Object... args);

    void info(int type,
              String msg,
              Object... params);

    void info(int type,
              List<String> tags,
              String format,
              Object... args);

    void info(String msg,
              Object... params);

    void info(List<String> tags,
              String format,
              Object... args);

    void warn(int type,
              String msg,
              Object... params);

    void warn(int type,
              List<String> tags,
              String format,
              Object... args);

    void warn(String msg,
              Object... params);

    void warn(List<String> tags,
              String format,
              Object... args);

    /**
     * verbose has no tag-list overloads.
     */
    void verbose(int type,
                 String msg,
                 Object... params);

    void verbose(String msg,
                 Object... params);
}

/*
 * Immutable holder of a trigger reply: the outer object wraps one Data, and callers read the ids
 * through getData().getTaskList().
 */
package unnamed;

import java.util.List;

/**
 * The survey (feelgood) trigger reply: the ids of the survey tasks to show for the event, if any.
 */
public class ErrorDetail {
    private final Data data;

    public ErrorDetail(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final List<String> taskList;

        public Data(List<String> taskList) {
            this.taskList = taskList;
        }

        /**
         * Returned exactly as the constructor stored it, so it may be null or empty when no task
         * applies.
         */
        public List<String> getTaskList() {
            return taskList;
        }
    }
}

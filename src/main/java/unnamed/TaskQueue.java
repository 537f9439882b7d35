/*
 * Labeled, keyed list of task items that accepts only unfinished items.
 */
package unnamed;

import java.util.ArrayList;

public class TaskQueue {
    private ArrayList<TaskItem> tasks;
    private String label;
    private String key;

    public TaskQueue() {
        tasks = new ArrayList<TaskItem>();
    }

    /**
     * Returns the live list itself, so changes a caller makes show up in the queue.
     */
    public ArrayList<TaskItem> getTasks() {
        return tasks;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Items whose done count has reached total are dropped, e.g. 3 of 3 is skipped and 2 of 3 is
     * added.
     */
    public void addTask(TaskItem item) {
        if (item.done < item.total) {
            tasks.add(item);
        }
    }

    public String getLabel() {
        return label;
    }

    public void setKey(String keyName) {
        key = keyName;
    }

    public String getKey() {
        return key;
    }
}

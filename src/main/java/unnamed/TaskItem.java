/*
 * Progress record with done and total counts, a title and a url.
 */
package unnamed;

public class TaskItem {
        public int done;
        public int total;
        public String title;
        public String url;
    }

package unnamed;

/** A submitted background task. */
public interface Task2 {
}

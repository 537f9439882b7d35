/*
 * Exposes a priority level and a sequence number, which tasks compare to order themselves.
 */
package unnamed;

public interface PriorityLevels {

    Priority getPriority();

    int getSequence();

    /**
     * 优先级
     */
    enum Priority {
        LOW,        // 0 低优先级
        NORMAL,     // 1 一般优先级
        HIGH,       // 2 高优先级
        IMMEDIATE,  // 3 最高优先级
    }
}

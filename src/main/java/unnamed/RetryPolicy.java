package unnamed;

/**
 * Gives a delay and whether the policy is active.
 */
public interface RetryPolicy {
    long getDelay();

    boolean isEnabled();

    class DefaultPolicy implements RetryPolicy {
        @Override
        public long getDelay() {
            return 100;
        }

        @Override
        public boolean isEnabled() {
            // Off whenever runtime flags report suppression; the delay stays 100 regardless.
            return !RuntimeFlags.isSuppressed();
        }
    }
}

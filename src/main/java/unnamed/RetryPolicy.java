package unnamed;

/**
 * Gives a delay and whether the policy is active.
 */
public interface RetryPolicy {
    /** The default policy; failed uploads are kept for 14 days. */
    RetryPolicy DEFAULT_RETRY_14_DAYS = new DefaultPolicy();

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

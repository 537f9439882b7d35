package unnamed;

/**
 * Policy object the settings config keeps for deciding pulls.
 */
public interface PullPolicy {
}

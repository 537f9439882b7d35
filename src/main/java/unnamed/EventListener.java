package unnamed;

/**
 * Listener for one event type. The type argument must be concrete so that EventBus can read it
 * through reflection.
 */
public interface EventListener<EVENT> {

    void onEvent(EVENT event);
}

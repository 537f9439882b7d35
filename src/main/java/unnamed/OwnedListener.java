/*
 * Pairs an event listener with the object it was registered for, through getOwner.
 */
package unnamed;

/**
 * An event listener registered on behalf of an owner object; unsubscribing the owner removes it.
 */
public interface OwnedListener<EVENT> extends EventListener<EVENT> {
    Object getOwner();
}

/*
 * A publish/subscribe hub keyed by event type, whose deliveries run on the looper named by
 * handlerKey. subscribe files each listener under the type argument of its first generic
 * interface. publish first moves itself onto that looper, then records the event as its type's
 * last event and calls each listener registered for the event's runtime class. A sticky
 * subscription replays the recorded last event. Listeners that implement OwnedListener can later
 * be removed through their owner with unsubscribe, and subscribeLock serializes registration
 * changes.
 */
package unnamed;

import android.os.Looper;

import com.bytedance.bdinstall.ThreadHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    private final Object subscribeLock = new Object();

    /**
     * Placeholder value for the concurrent maps, which are used as sets.
     */
    private final Object registeredMarker = new Object();

    /**
     * Per event type: its listeners and the most recent event published for it.
     */
    private final ConcurrentHashMap<Type, EventSubscribers> stateByEventType = new ConcurrentHashMap<>();

    /**
     * Owned listeners, kept so unsubscribe can find one by its owner object.
     */
    public final ConcurrentHashMap<OwnedListener, Object> targets = new ConcurrentHashMap<>();

    /**
     * Names the looper used for delivery; it stays null until setHandlerKey is called and is
     * passed to ThreadHelper unchanged.
     */
    private String handlerKey = null;

    private static class EventSubscribers {
        Object lastEvent;

        ConcurrentHashMap<EventListener, Object> subscribers = new ConcurrentHashMap<>();

        Set<EventListener> getSubscribers() {
            return subscribers.keySet();
        }

        public void addSubscriber(EventListener subscriber, Object marker) {
            this.subscribers.put(subscriber, marker);
        }
    }

    public void setHandlerKey(String handlerKey) {
        this.handlerKey = handlerKey;
    }

    public <EVENT> void subscribe(boolean sticky, EventListener<EVENT> subscriber) {
        if (subscriber == null) {
            return;
        }
        // The listener class must directly implement a parameterized interface as its first
        // interface; for example, implementing EventListener<Foo> yields Foo. Otherwise the cast
        // or the array access throws.
        Type type = ((ParameterizedType) subscriber.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        synchronized (subscribeLock) {
            EventSubscribers eventState = stateByEventType.get(type);
            if (eventState == null) {
                eventState = new EventSubscribers();
                stateByEventType.put(type, eventState);
            }
            eventState.addSubscriber(subscriber, registeredMarker);
            if (subscriber instanceof OwnedListener) {
                targets.put((OwnedListener) subscriber, registeredMarker);
            }
            if (sticky) {
                // Replay is only scheduled when this type has already been published once.
                if (eventState.lastEvent != null) {
                    deliverStickyEvent(subscriber, eventState, eventState.lastEvent);
                }
            }
        }
    }

    /**
     * Posts the replay to the delivery looper and delivers only if the listener is still
     * registered for the type when the runnable runs, so an unsubscribe in between suppresses it.
     */
    private <EVENT> void deliverStickyEvent(final EventListener<EVENT> subscriber, final EventSubscribers eventState, final Object event) {
        ThreadHelper.runOnLooper(handlerKey, new Runnable() {
            @Override
            public void run() {
                for (EventListener s : eventState.getSubscribers()) {
                    if (subscriber == s) {
                        subscriber.onEvent((EVENT) event);
                        break;
                    }
                }
            }

        });

    }

    public void unsubscribe(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscribeLock) {
            OwnedListener key = null;
            for (OwnedListener k : targets.keySet()) {
                // Matching is by identity on the owner, and the loop breaks after the first match,
                // so one call removes at most one owned listener.
                if (k.getOwner() == subscriber) {
                    key = k;
                    break;
                }
            }
            if (key != null) {
                for (EventSubscribers eventState : stateByEventType.values()) {
                    eventState.subscribers.remove(key);
                }
                targets.remove(key);
            }
        }
    }

    public <Event> void publish(final Event event) {
        // A call from any other thread is re-posted to the delivery looper and returns at once, so
        // listeners are called on that looper.
        if (Looper.myLooper() != ThreadHelper.getLooper(handlerKey)) {
            ThreadHelper.runOnLooper(handlerKey, new Runnable() {
                @Override
                public void run() {
                    publish(event);
                }
            });
            return;
        }
        EventSubscribers eventState;
        synchronized (subscribeLock) {
            // The lookup uses the exact runtime class, so listeners registered under a supertype
            // or interface of the event do not receive it.
            eventState = stateByEventType.get(event.getClass());
            if (eventState == null) {
                eventState = new EventSubscribers();
                stateByEventType.put(event.getClass(), eventState);
            }
        }
        // Set before delivery and outside the lock; a later sticky subscribe replays this value.
        eventState.lastEvent = event;
        for (EventListener subscriber : eventState.getSubscribers()) {
            if (subscriber != null) {
                subscriber.onEvent(event);
            }
        }
    }

}

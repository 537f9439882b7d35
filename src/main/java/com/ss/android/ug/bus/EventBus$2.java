/*
 * Lifecycle observer that, at ON_DESTROY, removes one handler from its event type's handler map
 * and drops that type from EventBus once no handlers remain.
 */
package com.ss.android.ug.bus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

final class EventBus$2 implements LifecycleObserver  {
  ConcurrentHashMap handlers;
  EventBus.EventHandler handler;
  Type eventType;

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void onDestroy() {
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      EventBus.subscribersByType.remove(eventType);
    }
  }
}

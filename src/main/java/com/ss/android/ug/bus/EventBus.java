/*
 * Delivers an event synchronously to every handler registered under the event's exact runtime
 * class. A post made off the main thread re-posts itself through a main-looper Handler, so all
 * handling happens on the main thread. Lookup uses event.getClass() as the key, so a handler
 * registered for a superclass or interface receives nothing.
 */
package com.ss.android.ug.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个简单的即时事件总线
 */
public class EventBus {
  public interface EventHandler<T> {
    void handle(T t);
  }

  private static final Object lock = new Object();
  /**
   * Maps an event class to a concurrent map whose keys are its handlers; the values are not read
   * here.
   */
  static final ConcurrentHashMap<Type, ConcurrentHashMap<EventHandler, Object>> subscribersByType = new ConcurrentHashMap<>();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static <Event> void post(Event event) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          post(event);
        }
      });
      return;
    }

    ConcurrentHashMap<EventHandler, Object> handlers = subscribersByType.get(event.getClass());

    if (handlers == null) {
      return;
    }

    // Iterating a ConcurrentHashMap key set does not throw if a handler unregisters during
    // delivery.
    for (EventHandler handler : handlers.keySet()) {
      if (handler != null) {
        handler.handle(event);
      }
    }
  }
}

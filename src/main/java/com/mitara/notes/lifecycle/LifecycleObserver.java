/*
 * Empty marker type required of every observer that LifecycleDispatcher accepts.
 */
package com.mitara.notes.lifecycle;

public interface LifecycleObserver {
}

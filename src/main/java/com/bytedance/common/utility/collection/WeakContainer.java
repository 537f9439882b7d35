/*
 * Keeps items as the weak keys of a WeakHashMap: equal items are held once, nulls are ignored, and
 * an item drops out once nothing else refers to it.
 */
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A set of listeners held weakly; iteration walks a snapshot of the ones still alive.
 */
public class WeakContainer<T> implements Iterable<T> {
    private final Map<T, Boolean> items = new WeakHashMap<>();

    public void add(T item) {
        if (item != null) {
            items.put(item, Boolean.TRUE);
        }
    }

    public void remove(T item) {
        items.remove(item);
    }

    @Override
    public Iterator<T> iterator() {
        // Copying first lets callers add or remove items during the loop without a
        // ConcurrentModificationException.
        List<T> snapshot = new ArrayList<>(items.keySet());
        return snapshot.iterator();
    }
}

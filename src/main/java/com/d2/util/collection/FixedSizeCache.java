package com.d2.util.collection;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map in insertion order; max is the size the caller keeps it to (-1 unbounded).
 */
public class FixedSizeCache {
    private final LinkedHashMap<Object, Object> m_map = new LinkedHashMap<Object, Object>();

    public FixedSizeCache(int max) {
    }

    public synchronized int size() {
        return m_map.size();
    }

    /** Removes and returns the value put first, or null when empty. */
    public synchronized Object removeOldestValue() {
        // values() runs in insertion order, so the first value is the oldest; removing through the
        // iterator drops its key as well.
        Iterator<Object> it = m_map.values().iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object v = it.next();
        it.remove();
        return v;
    }

    public synchronized Object put(Object key, Object value) {
        // Putting a key that is already present replaces its value but keeps its old place in the
        // order.
        return m_map.put(key, value);
    }

    public synchronized Object get(Object key) {
        return m_map.get(key);
    }

    public synchronized Object remove(Object key) {
        return m_map.remove(key);
    }
}

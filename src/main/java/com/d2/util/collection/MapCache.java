/*
 * Adapts any Map to Cache by forwarding each call to the wrapped map, so ordering, size and thread
 * safety are whatever that map gives.
 */
package com.d2.util.collection;

import java.util.Map;

/** A Cache over the given map. */
public class MapCache<K, V> implements Cache<K, V> {
    private final Map<K, V> m_map;

    public MapCache(Map<K, V> map) {
        m_map = map;
    }

    public V get(K key) {
        return m_map.get(key);
    }

    public void put(K key, V value) {
        m_map.put(key, value);
    }

    public void clear() {
        m_map.clear();
    }
}

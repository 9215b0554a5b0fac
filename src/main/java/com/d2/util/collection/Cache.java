/*
 * Key-value cache contract: look up, store, or drop every entry.
 */
package com.d2.util.collection;

public interface Cache<K, V> {
    V get(K key);

    void put(K key, V value);

    void clear();
}

/*
 * Guards a HashMap with a private lock object so each operation runs atomically against the
 * others. Null values are dropped on put, so a null from get or take always means the key is
 * absent. take reads and removes in one locked step, and snapshot hands back a copy callers can
 * iterate freely.
 */
package com.bralelor.camera.library.util;

import java.util.HashMap;

public class LockedMap<K,V> {
    private HashMap<K, V> map;
    private final Object lock;

    public LockedMap() {
        lock = new Object();
        map = new HashMap<>();
    }

    public void put(K k, V v) {
        synchronized (lock) {
            if(v != null) {
                map.put(k, v);
            }
        }
    }

    public V take(K k) {
        V v;
        synchronized (lock) {
            v = map.get(k);
            map.remove(k);
        }
        return v;
    }

    public V get(K k) {
        synchronized (lock) {
            return map.get(k);
        }
    }

    public void clear() {
        synchronized (lock) {
            map.clear();
        }
    }

    public HashMap<K, V> snapshot() {
        HashMap<K, V> result = null;

        if(map != null) {
            synchronized (lock) {
                result = new HashMap<>(map);
            }
        }

        return result;
    }
}

package com.bralelor.camera.library.util;

import java.util.ArrayList;

/**
 * A list with set semantics: nulls and items already present (by equals) are ignored. Every method
 * holds the instance lock.
 */
public class ItemList<T> {
    private ArrayList<T> items;

    public ItemList() {
        items = new ArrayList<>();
    }

    public synchronized void add(T item) {
        if(item != null && !this.items.contains(item)) {
            this.items.add(item);
        }
    }

    public synchronized void remove(T item) {
        if(item != null && this.items.contains(item)) {
            this.items.remove(item);
        }
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * An index past the end returns null instead of throwing.
     */
    public synchronized T get(int index) {
        return index >= items.size() ? null : items.get(index);
    }

    /**
     * Callers iterate over this copy so they need not hold the lock.
     */
    public synchronized ArrayList<T> copy() {
        return new ArrayList<>(this.items);
    }

    public synchronized void clear() {
        this.items.clear();
    }
}

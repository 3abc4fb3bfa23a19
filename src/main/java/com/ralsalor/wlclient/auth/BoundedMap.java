package com.ralsalor.wlclient.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that drops its least recently used entry beyond its capacity. */
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {
    private final int capacity;

    public BoundedMap(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}

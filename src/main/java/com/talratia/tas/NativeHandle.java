package com.talratia.tas;

/**
 * Holds a native handle, where 0 means none. getHandle maps a null object to 0.
 */
public final class NativeHandle {

    private transient long nativeHandle;

    private NativeHandle(long handle) {
        nativeHandle = handle;
    }

    protected NativeHandle() {
        nativeHandle = 0;
    }

    private static long getHandle(NativeHandle obj) {
        return obj == null ? 0 : obj.nativeHandle;
    }
}

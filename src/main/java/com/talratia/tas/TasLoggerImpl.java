/*
 * Holds a native handle as a long, which the protected constructor sets to 0, while getHandle
 * reads it and returns 0 for a null object.
 */
package com.talratia.tas;

public final class TasLoggerImpl {

    private transient long nativeHandle;

    private TasLoggerImpl(long handle) {
        nativeHandle = handle;
    }

    protected TasLoggerImpl() {
        nativeHandle = 0;
    }

    static long getHandle(TasLoggerImpl obj) {
        return obj == null ? 0 : obj.nativeHandle;
    }
}

package com.talratia.tas;

/**
 * An opaque agent object: wraps a native pointer, where 0 stands for the agent's own object. It frees
 * nothing; TasApi2.releaseObject hands it back.
 */
public class TAS_OBJECT {
    private final transient long nativePointer;

    protected TAS_OBJECT(long nativePointer) {
        this.nativePointer = nativePointer;
    }

    protected long getNativePointer() {
        return this.nativePointer;
    }
}

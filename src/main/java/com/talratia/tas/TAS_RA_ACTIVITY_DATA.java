package com.talratia.tas;

/**
 * The activity data of a risk assessment: wraps the native pointer that TasApi2.getActivityData gives.
 */
public class TAS_RA_ACTIVITY_DATA {
    private final transient long nativePointer;

    protected TAS_RA_ACTIVITY_DATA(long nativePointer) {
        this.nativePointer = nativePointer;
    }

    protected long getNativePointer() {
        return this.nativePointer;
    }
}

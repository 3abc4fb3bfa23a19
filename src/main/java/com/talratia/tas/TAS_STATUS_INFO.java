/*
 * Holds one native address and an ownership flag for a status record whose last-pinpoint-response
 * and state values are ints. Both values go through j with the address and this object. The
 * address is taken from j.o only while atasImpl is initialised. delete, which finalize also
 * reaches, hands an owned address to j.o once and then zeroes it.
 */
package com.talratia.tas;

/**
 * Java handle over a native status record. Its state fields are read and written through
 * j.
 */
public class TAS_STATUS_INFO {
    private transient long nativePointer;
    protected transient boolean memoryOwned;

    private TAS_STATUS_INFO(long nativePointer) {
        memoryOwned = true;
        this.nativePointer = nativePointer;
    }

    protected static long getNativePointer(TAS_STATUS_INFO statusInfo) {
        if (statusInfo == null) {
            return 0;
        }
        return statusInfo.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized and idempotent: once the pointer is 0, further calls do nothing.
     */
    public synchronized void delete() {
        if (this.nativePointer != 0) {
            if (this.memoryOwned) {
                this.memoryOwned = false;
                j.o(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    public TAS_STATUS_INFO() {
        if (atasImpl.isInitialized()) {
            memoryOwned = true;
            // The int literal 0 reaches j.o's int overload, while delete passes a long to j.o.
            this.nativePointer = j.o(0);
        }
    }

    public void setLastPinpointResponse(int last_pinpoint_response) {
        j.f(this.nativePointer, this, last_pinpoint_response);
    }

    public int getLastPinpointResponse() {
        return j.f(this.nativePointer, this);
    }

    public void setState(int state) {
        j.o(this.nativePointer, this, state);
    }

    public int getState() {
        return j.o(this.nativePointer, this);
    }

    private TAS_STATUS_INFO(int value) {
        this(j.o(value));
    }
}

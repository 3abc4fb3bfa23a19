/*
 * Wraps a native parameter created by v.f(), into which setInt writes a key and setObject writes a
 * TAS_OBJECT's native pointer through v.o. release frees the native object at most once and only
 * while owned, then zeroes the pointer; finalize calls release, so freeing follows garbage
 * collection.
 */
package com.talratia.tas;

/**
 * Owns a native object created by v.f(). The object is freed only through
 * release().
 */
public final class TasParam {

    private transient long pointer;
    protected transient boolean owned = true;

    private TasParam(long pointer_) {
        pointer       = pointer_;
    }

    private static long getPointer(TasParam obj) {
        return (obj == null) ? 0 : obj.pointer;
    }

    private void release()  {
        // Holding the lock means concurrent release calls cannot both reach v.f(pointer).
        synchronized(this) {
            if (pointer != 0) {
                if (owned) {
                    owned = false;
                    v.f(pointer);
                }
                pointer           = 0;
            }
        }
    }

    @Override
    protected final void finalize() {
        release();
    }

    public TasParam() {
        this(v.f());
    }

    public final void setInt(int value) {
        v.o(pointer, this, value);
    }

    private int getInt() {
        return v.o(pointer, this);
    }
    public final void setObject(TAS_OBJECT object) {
        v.o(pointer, this, object.getNativePointer());
    }
    private TAS_OBJECT getObject() {
        return new TAS_OBJECT(v.f(pointer, this));
    }
}

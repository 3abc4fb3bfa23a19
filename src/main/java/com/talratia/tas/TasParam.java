package com.talratia.tas;

/**
 * Owns a native object created by TasParamNative.create(). The object is freed only through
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

    /**
     * Under the lock, the pointer is zeroed so delete runs at most once. When owned is false, the
     * native memory is not deleted here.
     */
    private void release()  {
        synchronized(this) {
            if (pointer != 0) {
                if (owned) {
                    owned = false;
                    TasParamNative.delete(pointer);
                }
                pointer           = 0;
            }
        }
    }

    /**
     * No public release exists, so native memory is freed only when this object is finalized.
     */
    @Override
    protected final void finalize() {
        release();
    }

    public TasParam() {
        this(TasParamNative.create());
    }

    public final void setInt(int i) {
        TasParamNative.setInt(pointer, this, i);
    }

    private int getInt() {
        return TasParamNative.getInt(pointer, this);
    }
    public final void setObject(TAS_OBJECT opop) {
        TasParamNative.setObject(pointer, this, opop.getHandle());
    }
    private TAS_OBJECT getObject() {
        return new TAS_OBJECT(TasParamNative.getObject(pointer, this));
    }
}

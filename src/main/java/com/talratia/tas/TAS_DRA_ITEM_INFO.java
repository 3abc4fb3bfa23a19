/*
 * Holds one native address and an ownership flag for an item record, and moves each field through
 * a t call that takes the address and this object. Times cross as whole seconds in an int, and a
 * linked TAS_OBJECT crosses as its raw address. The address comes from t.f only while atasImpl is
 * initialised, and delete, which finalize also reaches, passes an owned address to t.f at most
 * once and then zeroes it.
 */
package com.talratia.tas;

import java.util.Date;

public class TAS_DRA_ITEM_INFO {
    private transient long nativePointer;
    protected transient boolean memoryOwned;

    private TAS_DRA_ITEM_INFO(long nativePointer) {
        memoryOwned = true;
        this.nativePointer = nativePointer;
    }

    protected static long getNativePointer(TAS_DRA_ITEM_INFO itemInfo) {
        if (itemInfo == null) {
            return 0;
        }
        return itemInfo.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Clearing memoryOwned before the t.f call and zeroing the pointer afterwards turns every
        // repeat call, including the one from finalize after an explicit delete, into a no-op.
        if (this.nativePointer != 0) {
            if (this.memoryOwned) {
                this.memoryOwned = false;
                t.f(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    public TAS_DRA_ITEM_INFO() {
        if (atasImpl.isInitialized()) {
            memoryOwned = true;
            // The int literal 0 selects t.f's int overload, while delete passes a long.
            this.nativePointer = t.f(0);
        }
    }

    public void setItemName(String itemName) {
        t.f(this.nativePointer, this, itemName);
    }

    public String getItemName() {
        return t.o(this.nativePointer, this);
    }

    public void setItemValue(int itemValue) {
        t.c(this.nativePointer, this, itemValue);
    }

    public int getItemValue() {
        return t.c(this.nativePointer, this);
    }

    public void setItemValueTag(int itemValueTag) {
        t.f(this.nativePointer, this, itemValueTag);
    }

    public int getItemValueTag() {
        return t.f(this.nativePointer, this);
    }

    public void setItemError(int itemError) {
        t.o(this.nativePointer, this, itemError);
    }

    public int getItemError() {
        return t.h(this.nativePointer, this);
    }

    public void setLastCalculated(Date itemLastCalculated) {
        // Milliseconds are divided down to whole seconds and the remainder is dropped: 1500 ms is
        // stored as 1 and reads back as 1000 ms. A null Date throws NullPointerException, and a
        // second count above Integer.MAX_VALUE wraps on the int cast.
        t.w(this.nativePointer, this, (int) (itemLastCalculated.getTime() / 1000));
    }

    public Date getLastCalculated() {
        // Widening to long before multiplying keeps the product from overflowing int; for example,
        // 3,000,000 s gives 3,000,000,000 ms.
        return new Date(((long) t.w(this.nativePointer, this)) * 1000);
    }

    public void setAdditionalData(String additionalData) {
        t.o(this.nativePointer, this, additionalData);
    }

    public String getAdditionalData() {
        return t.y(this.nativePointer, this);
    }

    public void setItemObject(TAS_OBJECT itemObject) {
        // A null object is sent as address 0.
        t.o(this.nativePointer, this, itemObject == null ? 0 : itemObject.getNativePointer());
    }

    public TAS_OBJECT getItemObject() {
        // Each call wraps the returned address in a new TAS_OBJECT.
        return new TAS_OBJECT(t.x(this.nativePointer, this));
    }

    private TAS_DRA_ITEM_INFO(int value) {
        this(t.f(value));
    }
}

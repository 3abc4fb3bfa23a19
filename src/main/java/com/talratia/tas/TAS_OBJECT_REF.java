/*
 * Package code writes an address into values[0], and each get_value call wraps it in a new
 * TAS_OBJECT.
 */
package com.talratia.tas;

public class TAS_OBJECT_REF {
    private long[] values = new long[]{0};

    protected final long[] getValues() {
        return this.values;
    }

    public TAS_OBJECT get_value() {
        return new TAS_OBJECT(this.values[0]);
    }
}

/*
 * Package code writes an address into values[0] through getValues, and each get_value call wraps
 * it in a new TAS_RA_ACTIVITY_DATA.
 */
package com.talratia.tas;

public class TAS_RA_ACTIVITY_DATA_REF {
    private long[] values = new long[]{0};

    protected final long[] getValues() {
        return this.values;
    }

    public TAS_RA_ACTIVITY_DATA get_value() {
        return new TAS_RA_ACTIVITY_DATA(this.values[0]);
    }
}

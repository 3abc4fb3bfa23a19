/*
 * Package code writes values[0] through getValues, and get_value reads it back; it holds 0 until
 * written.
 */
package com.talratia.tas;

public class TAS_INT_REF {
    private int[] values = new int[]{0};

    protected final int[] getValues() {
        return this.values;
    }

    public int get_value() {
        return this.values[0];
    }
}

package com.talratia.tas;

/**
 * In/out holder of a size: the caller sets the capacity, and a successful call writes the count back.
 */
public class TAS_LONG_REF {
    private long value;

    public long get_value() {
        return this.value;
    }

    public void set_value(long value) {
        this.value = value;
    }
}

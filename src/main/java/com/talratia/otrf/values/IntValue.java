package com.talratia.otrf.values;

/** A decimal integer. */
public final class IntValue extends ResourceValue {
    public IntValue(int type, int data) {
        super(type, data);
    }

    public final int getInt() {
        return data;
    }
}

package com.talratia.otrf.values;

/** A hexadecimal integer, as flags are written. */
public final class FlagsValue extends ResourceValue {
    public FlagsValue(int type, int data) {
        super(type, data);
    }

    public final int getInt() {
        return data;
    }
}

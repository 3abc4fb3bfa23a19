package com.talratia.otrf.values;

/** A value that has no class of its own (float, dimension, fraction, null), as Android writes it. */
public final class RawValue extends ResourceValue {
    public RawValue(int type, int data) {
        super(type, data);
    }

    public final String getRaw() {
        return toString();
    }
}

package com.talratia.otrf.values;

/** A color (#AARRGGBB and its short forms). */
public final class ColorValue extends ResourceValue {
    public ColorValue(int type, int data) {
        super(type, data);
    }

    public final int getInt() {
        return data;
    }
}

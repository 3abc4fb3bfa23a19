package com.talratia.otrf.values;

import android.util.TypedValue;

import com.talratia.otrf.errors.ResourceException;

/** A value of a resource table: its type (android.util.TypedValue's TYPE_*) and data. */
public abstract class ResourceValue {
    final int type;
    final int data;

    ResourceValue(int type, int data) {
        this.type = type;
        this.data = data;
    }

    /** The value as the text of an XML element. */
    String text() throws ResourceException {
        return TypedValue.coerceToString(type, data);
    }

    @Override
    public String toString() {
        return TypedValue.coerceToString(type, data);
    }
}

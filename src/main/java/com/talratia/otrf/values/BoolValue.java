package com.talratia.otrf.values;

import android.util.TypedValue;

/** A boolean. */
public final class BoolValue extends ResourceValue {
    public BoolValue(int data) {
        super(TypedValue.TYPE_INT_BOOLEAN, data);
    }

    public final String getDisplayText() {
        return data != 0 ? "true" : "false";
    }

    @Override
    String text() {
        return getDisplayText();
    }
}

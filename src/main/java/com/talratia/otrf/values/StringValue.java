package com.talratia.otrf.values;

import android.util.TypedValue;

/** A plain string. */
public final class StringValue extends ResourceValue {
    private final String text;

    public StringValue(String text) {
        super(TypedValue.TYPE_STRING, 0);
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    @Override
    String text() {
        return text;
    }
}

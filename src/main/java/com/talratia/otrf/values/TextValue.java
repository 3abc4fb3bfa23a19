package com.talratia.otrf.values;

import android.util.TypedValue;

/** A styled string, its spans written as tags. */
public final class TextValue extends ResourceValue {
    private final String text;

    public TextValue(String text) {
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

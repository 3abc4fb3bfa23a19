package com.talratia.otrf.values;

import android.util.TypedValue;

/** A string naming a file of the package (res/...). */
public final class FileValue extends ResourceValue {
    private final String text;

    public FileValue(String text) {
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

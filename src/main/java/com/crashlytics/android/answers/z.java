package com.crashlytics.android.answers;

import yxoteagt.B;

public class z extends ab<z>
{
    @Override
    String a() {
        return B.a(1839);
    }
    
    public z a(final String value) {
        this.d.a(B.a(1838), value);
        return this;
    }
}

package com.crashlytics.android.answers;

import yxoteagt.B;

public class y extends ab<y>
{
    @Override
    String a() {
        return B.a(1995);
    }
    
    public y a(final String value) {
        this.d.a(B.a(1991), value);
        return this;
    }
    
    public y a(final Number value) {
        this.d.a(B.a(1990), value);
        return this;
    }
    
    public y a(final boolean value) {
        this.d.a(B.a(1992), value ? B.a(1993) : B.a(1994));
        return this;
    }
}

/*
 * Answers event with three overloaded setters, each writing under its own B.a key.
 */
package com.crashlytics.android.answers;

import yxoteagt.B;

public class y extends AnswersEvent<y>
{
    @Override
    String getEventName() {
        return B.a(1995);
    }
    
    public y a(final String value) {
        this.attributes.putString(B.a(1991), value);
        return this;
    }
    
    public y a(final Number value) {
        this.attributes.putNumber(B.a(1990), value);
        return this;
    }
    
    public y a(final boolean value) {
        // Booleans are stored as one of two strings, chosen by the value.
        this.attributes.putString(B.a(1992), value ? B.a(1993) : B.a(1994));
        return this;
    }
}

/*
 * Answers event carrying one string attribute; the setter returns this so calls can chain.
 */
package com.crashlytics.android.answers;

import yxoteagt.B;

public class z extends AnswersEvent<z>
{
    @Override
    String getEventName() {
        return B.a(1839);
    }
    
    public z a(final String value) {
        this.attributes.putString(B.a(1838), value);
        return this;
    }
}

/*
 * Event builder that carries a caller-given name, checked for null and shortened by the inherited
 * validator at construction.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class PredefinedEvent extends EventBuilder<PredefinedEvent> {
    private final String eventName;

    public PredefinedEvent(String eventName) {
        if(eventName == null) {
            throw new NullPointerException(StringTable.get(498));
        } else {
            this.eventName = this.validator.truncate(eventName);
        }
    }

    String getEventName() {
        return this.eventName;
    }

    public String toString() {
        // Renders the name in quotes followed by the custom attributes, for use in logs.
        return StringTable.get(499) + this.eventName + "\"" + StringTable.get(500) + this.customAttributes + StringTable.get(501);
    }
}

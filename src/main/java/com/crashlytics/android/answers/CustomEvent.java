/*
 * Event type with a fixed event name. Its three setters store string attributes and return the
 * same instance so that calls can be chained.
 */
package com.crashlytics.android.answers;

import strings.StringTable;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    @Override
    String getEventName() {
        return StringTable.get(694);
    }

    public CustomEvent putContentName(String contentName) {
        // putString drops a null value and truncates long text, so unless the validator throws,
        // this call may store nothing without any error.
        this.attributes.putString(StringTable.get(693), contentName);
        return this;
    }

    public CustomEvent putContentId(String contentId) {
        this.attributes.putString(StringTable.get(695), contentId);
        return this;
    }

    public CustomEvent putContentType(String contentType) {
        this.attributes.putString(StringTable.get(696), contentType);
        return this;
    }
}

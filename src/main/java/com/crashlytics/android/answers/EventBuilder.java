package com.crashlytics.android.answers;

import java.util.Map;

/**
 * Base of every event the app submits: the validator its attributes pass through, and its custom
 * attributes.
 */
public abstract class EventBuilder<T extends EventBuilder> {
    final LimitValidator validator = new LimitValidator(100, 20, false);
    final Attributes customAttributes = new Attributes(this.validator);

    public T putCustomAttribute(String key, String value) {
        this.customAttributes.putString(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, Number value) {
        this.customAttributes.putNumber(key, value);
        return (T) this;
    }

    /** The custom attributes, the map itself. */
    Map<String, Object> getCustomAttributes() {
        return this.customAttributes.values;
    }
}

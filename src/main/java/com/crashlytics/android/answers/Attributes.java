/*
 * Holds an event's attributes in a concurrent map and renders them as a JSON object. Each key and
 * value is checked by a LimitValidator for null, length and count before it is stored.
 */
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import strings.StringTable;

class Attributes {
    final Map<String, Object> values;
    final LimitValidator validator;

    public Attributes(LimitValidator validator) {
        // ConcurrentHashMap refuses null keys and values, so the isNull checks below must pass
        // before any put.
        this.values = new ConcurrentHashMap();
        this.validator = validator;
    }

    void putString(String key, String value) {
        if(!this.validator.isNull(key, StringTable.get(244)) && !this.validator.isNull(value, StringTable.get(245))) {
            key = this.validator.truncate(key);
            value = this.validator.truncate(value);
            this.putValue(key, value);
        }

    }

    /**
     * Only the key is truncated here; numbers are stored as given.
     */
    void putNumber(String key, Number value) {
        if(!this.validator.isNull(key, StringTable.get(242)) && !this.validator.isNull(value, StringTable.get(243))) {
            key = this.validator.truncate(key);
            this.putValue(key, value);
        }

    }

    void putValue(String key, Object value) {
        // isFull lets an existing key be overwritten even at the limit. A new key past the limit
        // is dropped, or raises an error when the validator throws.
        if(!this.validator.isFull(this.values, key)) {
            this.values.put(key, value);
        }

    }

    public String toString() {
        return (new JSONObject(this.values)).toString();
    }
}

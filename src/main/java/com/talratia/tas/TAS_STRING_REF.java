package com.talratia.tas;

/**
 * Out-parameter holder of a string that TasApi2's readers fill.
 */
public class TAS_STRING_REF {
    private String value;

    public String get_value() {
        return this.value;
    }

    public void set_value(String value) {
        this.value = value;
    }
}

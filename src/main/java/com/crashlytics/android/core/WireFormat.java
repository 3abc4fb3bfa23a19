package com.crashlytics.android.core;

/**
 * Protocol buffer wire format: a tag is the field number above the 3-bit wire type.
 */
final class WireFormat {
    private WireFormat() {
    }

    static int makeTag(int fieldNumber, int wireType) {
        return (fieldNumber << 3) | wireType;
    }
}

/*
 * Holds a private byte array that no method writes after construction. It supports copying bytes
 * in and out, equality by content, a cached hash and a read-only stream.
 */
package com.crashlytics.android.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import strings.StringTable;

/** 
 * An immutable byte array.
 */
final class ImmutableByteArray {
    public static final ImmutableByteArray EMPTY = new ImmutableByteArray(new byte[0]);

    private final byte[] bytes;
    private volatile int hash = 0;

    private ImmutableByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    /**
     * Copies the range, so later changes to source do not show through. An out-of-range offset or
     * length throws from System.arraycopy.
     */
    public static ImmutableByteArray copyFrom(byte[] source, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, offset, result, 0, length);
        return new ImmutableByteArray(result);
    }

    /**
     * Encodes with the charset named in the string table and turns the checked encoding exception
     * into an unchecked one.
     */
    public static ImmutableByteArray fromString(String literal) {
        try {
            return new ImmutableByteArray(literal.getBytes(StringTable.get(1769)));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(StringTable.get(1770), e);
        }
    }

    public void copyTo(byte[] target, int sourceOffset, int targetOffset, int length) {
        System.arraycopy(bytes, sourceOffset, target, targetOffset, length);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ImmutableByteArray)) {
            return false;
        }

        ImmutableByteArray other = (ImmutableByteArray) object;
        final int size = bytes.length;
        if (size != other.bytes.length) {
            return false;
        }

        for (int i = 0; i < size; ++i) {
            if (bytes[i] != other.bytes[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Computes the hash lazily and caches it in the volatile field, with 0 meaning not yet
     * computed, so a real result of 0 is stored as 1. For an empty array the seed is 0 and the
     * result becomes 1; for {2} it is 1*31+2 = 33. Threads racing here all compute the same value.
     */
    @Override
    public int hashCode() {
        int localHash = hash;
        if (localHash == 0) {
            final int size = bytes.length;
            localHash = size;
            for (int i = 0; i < size; ++i) {
                localHash = localHash * 31 + bytes[i];
            }
            if (localHash == 0) {
                localHash = 1;
            }
            hash = localHash;
        }
        return localHash;
    }

    public InputStream newInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}

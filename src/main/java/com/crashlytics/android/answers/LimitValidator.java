package com.crashlytics.android.answers;

import java.util.Locale;
import java.util.Map;

import strings.StringTable;

/**
 * Applies size limits to event attributes. Depending on throwOnError, a violation either throws or
 * is only logged.
 */
class LimitValidator {
    final int maxStringLength;
    final int maxAttributeCount;
    boolean throwOnError;

    public LimitValidator(int maxStringLength, int maxAttributeCount, boolean throwOnError) {
        this.maxStringLength = maxStringLength;
        this.maxAttributeCount = maxAttributeCount;
        this.throwOnError = throwOnError;
    }

    /**
     * With a length limit of 100, a 150-character input
     * yields its first 100 characters plus an error. When not throwing, the truncated text is
     * still returned.
     */
    public String truncate(String input) {
        if(input.length() > this.maxStringLength) {
            String msg = String.format(Locale.US, StringTable.get(165), new Object[]{Integer.valueOf(this.maxStringLength)});
            this.handleError(new IllegalArgumentException(msg));
            return input.substring(0, this.maxStringLength);
        } else {
            return input;
        }
    }

    /**
     * The key is used only as a label in the error message. A true result tells the caller to skip
     * the value.
     */
    public boolean isNull(Object object, String key) {
        if(object == null) {
            this.handleError(new NullPointerException(key + StringTable.get(166)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * With a count limit of 20 and 20 entries, a new
     * key is refused but an existing key may still be overwritten.
     */
    public boolean isFull(Map<String, Object> map, String key) {
        if(map.size() < this.maxAttributeCount || map.containsKey(key)) {
            return false;
        }

        String msg = String.format(Locale.US, StringTable.get(167), new Object[]{Integer.valueOf(this.maxAttributeCount)});
        this.handleError(new IllegalArgumentException(msg));
        return true;
    }

    /**
     * When throwOnError is false, callers continue with their fallback result.
     */
    private void handleError(RuntimeException ex) {
        if(this.throwOnError) {
            throw ex;
        } else {
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(163), StringTable.get(164), ex);
        }
    }
}

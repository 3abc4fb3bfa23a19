package com.crashlytics.android.core;

/**
 * Keeps a stack trace within a depth: a longer trace goes through the given trimmers, and if it is
 * still too deep keeps its top and bottom halves.
 */
class DepthLimitTrimmer implements StackTraceTrimmer {
    private final int maxDepth;
    private final StackTraceTrimmer[] trimmers;

    DepthLimitTrimmer(int maxDepth, StackTraceTrimmer... trimmers) {
        this.maxDepth = maxDepth;
        this.trimmers = trimmers;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= maxDepth) {
            return stackTrace;
        }
        StackTraceElement[] trimmed = stackTrace;
        for (StackTraceTrimmer trimmer : trimmers) {
            if (trimmed.length <= maxDepth) {
                break;
            }
            trimmed = trimmer.trim(trimmed);
        }
        if (trimmed.length > maxDepth) {
            StackTraceElement[] cut = new StackTraceElement[maxDepth];
            int top = maxDepth / 2;
            System.arraycopy(trimmed, 0, cut, 0, top);
            System.arraycopy(trimmed, trimmed.length - (maxDepth - top), cut, top, maxDepth - top);
            trimmed = cut;
        }
        return trimmed;
    }
}

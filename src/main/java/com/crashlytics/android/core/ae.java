package com.crashlytics.android.core;

/**
 * Keeps a stack trace within a depth: a longer trace goes through the given trimmers, and if it is
 * still too deep keeps its top and bottom halves.
 */
class ae implements au {
    private final int maxDepth;
    private final au[] trimmers;

    ae(int maxDepth, au... trimmers) {
        this.maxDepth = maxDepth;
        this.trimmers = trimmers;
    }

    @Override
    public StackTraceElement[] a(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= maxDepth) {
            return stackTrace;
        }
        StackTraceElement[] trimmed = stackTrace;
        for (au trimmer : trimmers) {
            if (trimmed.length <= maxDepth) {
                break;
            }
            trimmed = trimmer.a(trimmed);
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

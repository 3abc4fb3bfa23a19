package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts recursion: a run of one frame repeated more than the given count keeps that many.
 */
class RecursionTrimmer implements StackTraceTrimmer {
    private final int maxRepeats;

    RecursionTrimmer(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        List<StackTraceElement> kept = new ArrayList<>();
        int repeats = 0;
        for (int index = 0; index < stackTrace.length; index++) {
            repeats = index > 0 && stackTrace[index].equals(stackTrace[index - 1]) ? repeats + 1 : 1;
            if (repeats <= maxRepeats) {
                kept.add(stackTrace[index]);
            }
        }
        return kept.toArray(new StackTraceElement[0]);
    }
}

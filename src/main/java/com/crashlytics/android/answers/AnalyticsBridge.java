package com.crashlytics.android.answers;

import android.os.Bundle;

/**
 * Logs events to an analytics library present at runtime.
 */
public interface AnalyticsBridge {
    void logEvent(String eventName, Bundle eventBundle);

    void logEvent(String eventType, String eventName, Bundle eventBundle);
}

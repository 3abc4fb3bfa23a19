package com.talratia.taz.detect;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/** Holds what the running detections registered, so that release can take it back. */
public final class Detection {
    private static AccessibilityManager.AccessibilityStateChangeListener accessibilityListener;

    private Detection() {
    }

    public static synchronized void watch(Context context, AccessibilityManager.AccessibilityStateChangeListener listener) {
        release(context);
        ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).addAccessibilityStateChangeListener(listener);
        accessibilityListener = listener;
    }

    public static synchronized void release(Context context) {
        if (accessibilityListener != null) {
            ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).removeAccessibilityStateChangeListener(accessibilityListener);
            accessibilityListener = null;
        }
    }
}

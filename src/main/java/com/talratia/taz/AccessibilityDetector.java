package com.talratia.taz;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.talratia.tas.TasCallbacks;
import com.talratia.taz.detect.Detection;
import com.talratia.taz.detect.OverlayDetector;

/**
 * Starts the detections that tasWired asks for: overlays once, and enabled accessibility services now and
 * whenever accessibility turns on, each reported to its callback.
 */
public class AccessibilityDetector {

    /** @return true when accessibility detection is running */
    public boolean init(Context context, boolean overlayCheck, int detectionLevel, boolean screenCheck, boolean accessibilityCheck) {
        if (overlayCheck) {
            OverlayDetector.check(context);
        }
        if (!accessibilityCheck) {
            return false;
        }
        final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityManager.AccessibilityStateChangeListener listener = enabled -> {
            if (enabled) {
                report(manager);
            }
        };
        Detection.watch(context, listener);
        report(manager);
        return true;
    }

    private static void report(AccessibilityManager manager) {
        if (!manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).isEmpty()) {
            TasCallbacks.RunAccessibilityDetectedCallback();
        }
    }
}

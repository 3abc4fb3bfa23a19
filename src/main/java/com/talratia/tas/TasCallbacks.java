/*
 * Keeps process-wide callback objects in static fields and dispatches to them for exception
 * notices, overlay detection, accessibility detection, external network requests and logging.
 * setCallbacks installs the first four from one Integer-keyed map. The overlay, accessibility and
 * logger callbacks also have their own setters, while the exception callback is set only through
 * setCallbacks. Every dispatcher reads its field into a local once, checks that local for null and
 * calls it, so a field reset to null between the check and the call cannot cause a
 * NullPointerException.
 */
package com.talratia.tas;

import java.util.Map;

import strings.StringTable;

public class TasCallbacks {
    /**
     * These are the map keys for setCallbacks, and the value under each key must implement the
     * matching interface.
     */
    public static final int TAS_EXCEPTION_CALLBACK_KEY = 1;
    public static final int TAS_ACCESSIBILITY_CALLBACK_KEY = 4;
    public static final int TAS_OVERLAY_CALLBACK_KEY = 2;
    public static final int TAS_EXTERNAL_NET_CALLBACK_KEY = 3;

    static {
        // Runs during class initialisation, which happens before any static method of this class
        // runs.
        StringTable.init(TasCallbacks.class, 118);
    }

    public interface ExceptionCallbackInterface {
        public void ExceptionNotice(String exception);
    }
    private static ExceptionCallbackInterface SignalExceptionCallback;

    private static void ExceptionNotice(String exception) {
        ExceptionCallbackInterface callback = SignalExceptionCallback;
        if (callback != null) {
            callback.ExceptionNotice(exception);
        }
    }

    public interface OverlayFoundCallbackInterface {
        public void OverlayFoundCallback(String packageType, String packageName, String packageLabel);
    }
    private static OverlayFoundCallbackInterface OverlayFoundCallback;

    public static void RunOverlayFoundCallback(String packageType, String packageName, String packageLabel) {
        OverlayFoundCallbackInterface callback = OverlayFoundCallback;
        if (callback != null) {
            callback.OverlayFoundCallback(packageType, packageName, packageLabel);
        }
    }
    public static void setOverlayCallback(OverlayFoundCallbackInterface newCallback) {
        OverlayFoundCallback = newCallback;
    }

    public interface ExternalNetCallbackInterface {
        TAS_EXTERNAL_NET_CALLBACK_OUTPUTS ExternalNetCallback(TAS_EXTERNAL_NET_CALLBACK_INPUTS inputs);
    }
    private static ExternalNetCallbackInterface ExternalNetCallback;
    private static TAS_EXTERNAL_NET_CALLBACK_OUTPUTS RunExternalNetCallback(TAS_EXTERNAL_NET_CALLBACK_INPUTS inputs) {
        ExternalNetCallbackInterface callback = ExternalNetCallback;
        if (callback != null) {
            return callback.ExternalNetCallback(inputs);
        }
        // A null result means no handler is registered, although a registered handler may also
        // return null itself.
        return(null);
    }

    public interface AccessibilityDetectedCallbackInterface {
        public void AccessibilityDetectedCallback();
    }

    private static AccessibilityDetectedCallbackInterface AccessibilityDetectedCallback;

    public static void RunAccessibilityDetectedCallback() {
        AccessibilityDetectedCallbackInterface callback = AccessibilityDetectedCallback;
        if (callback != null) {
            callback.AccessibilityDetectedCallback();
        }
    }
    public static void setAccessibilityDetectedCallback(AccessibilityDetectedCallbackInterface newCallback) {
        AccessibilityDetectedCallback = newCallback;
    }

    public interface LoggerCallbackInterface {
        public void LoggerCallback(int level, String file, String function, String message, Object object);
    }

    private static LoggerCallbackInterface LoggerCallback;
    private static Object CallbackCtxt;

    /** Forwards to the registered logger callback, adding the stored context. */
    private static void LoggerCallback(int level, String file, String function, String message) {
        LoggerCallbackInterface callback = LoggerCallback;
        if (callback != null) {
            callback.LoggerCallback(level, file, function, message, CallbackCtxt);
        }
    }
    /**
     * Sets both the logger and the context object that is passed back as its last argument;
     * setCallbacks leaves both untouched.
     */
    public static void setLoggerCallback(LoggerCallbackInterface newCallback, Object ctxt) {
        LoggerCallback = newCallback;
        CallbackCtxt = ctxt;
    }

    /**
     * A null or empty map changes nothing. Otherwise all four fields are reassigned, and a key
     * missing from the map sets its callback to null. A value of the wrong type throws
     * ClassCastException after the fields before it have been set. The int keys are boxed to
     * Integer for lookup, so a map keyed by Long finds nothing.
     */
    public static void setCallbacks (final Map<Integer, Object> callbacks) {
        if  (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        SignalExceptionCallback = (ExceptionCallbackInterface)callbacks.get(TAS_EXCEPTION_CALLBACK_KEY);
        OverlayFoundCallback = (OverlayFoundCallbackInterface)callbacks.get(TAS_OVERLAY_CALLBACK_KEY);
        ExternalNetCallback = (ExternalNetCallbackInterface)callbacks.get(TAS_EXTERNAL_NET_CALLBACK_KEY);
        AccessibilityDetectedCallback = (AccessibilityDetectedCallbackInterface)callbacks.get(TAS_ACCESSIBILITY_CALLBACK_KEY);
    }
}

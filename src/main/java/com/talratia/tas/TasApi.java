package com.talratia.tas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import decoder.StringDecoder;

/**
 * Static entry points that delegate to atasImpl. Every initializer here passes cameraEnabled as
 * false and no context handle.
 */
public class TasApi extends TasCallbacks {

    static boolean loggerEnabled;
    static boolean debugMode;
    static int clientCounter;
    static boolean cameraEnabled;

    static {
        // Runs once when the class is loaded, before any static method of this class can be
        // called.
        StringDecoder.init(TasApi.class, 78);
    }

    /**
     * Start the TAS agent<br/>
     * See {@link #initialize(Context, TAS_CLIENT_INFO, int, int)}
     */
    public static int initialize(final Context context, final TAS_CLIENT_INFO cinfo, int flags, int timeoutMS) {
        return atasImpl.TasInitializeImpl(context, cinfo, flags, false, null, timeoutMS);
    }

    /**
     * Start the TAS agent<br/>
     * See {@link #initialize(Context, TAS_CLIENT_INFO,  int, int)}
     * @param exceptionCallback exception callback, registered under key 1
     */
    public static int initializeWithExceptionCallback(final Context context, final TAS_CLIENT_INFO cinfo,
                                                      int flags, final ExceptionCallbackInterface exceptionCallback, int timeoutMS) {
        Map<Integer,Object> map = new HashMap<Integer,Object>();
        // The same map is stored through setCallbacks and also handed to the native start. A
        // callback object that is not a Long reaches the native side with the value 0.
        map.put(TAS_EXCEPTION_CALLBACK_KEY, exceptionCallback);
        setCallbacks(map);
        return atasImpl.initializeWithCallbackMap(context, cinfo, flags, false, null, map, timeoutMS);
    }

    /**
     * Extended version of  {@link #initialize(Context, TAS_CLIENT_INFO, int, int)}
     * @param map callback map
     */
    public static int initializeWithCallbackMap(final Context context, final TAS_CLIENT_INFO cinfo,
                                                int flags, Map<Integer,Object> map, int timeoutMS) {
        setCallbacks(map);
        return atasImpl.initializeWithCallbackMap(context, cinfo, flags, false, null, map, timeoutMS);
    }

    public static void release(final Context context) {
        com.talratia.taz.detect.Detection.release(context);
    }

    /**
     * Registers the logger callback.
     * @return -3 if the context or the logger is null
     */
    public static int initializeLogger(Context context, final LoggerCallbackInterface logger, Object loggerItem){

        // Both null checks return -3 before setLoggerCallback runs, so a rejected call leaves any
        // earlier logger in place.
        if(context == null)
            return -3;
        if(logger == null)
            return -3;

        // The logger is stored before the libraries are loaded. If initLogger then returns -2,
        // this registration remains.
        setLoggerCallback(logger, loggerItem);

        return atasImpl.initLogger(context, logger, loggerItem);
    }
}

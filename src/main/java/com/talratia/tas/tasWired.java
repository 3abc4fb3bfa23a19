/*
 * Starts and stops the agent and forwards session, user id, PUID and status calls to the natives
 * in j. Each call except TasStart and the detector helpers returns -7 unless atasImpl reports the
 * agent initialized. TasStop clears that flag on success. The detector helpers hand a Context to
 * classes in another package.
 */
package com.talratia.tas;

import android.content.Context;

import java.util.Map;

import strings.StringTable;

/**
 * The four static fields are read only by InitAccessibilityDetection, which passes them in a
 * different order from their declaration.
 */
public class tasWired extends TasCallbacks implements TasDefs {
    static boolean screenCheck;
    static boolean accessibilityCheck;
    static boolean overlayCheck;
    static int detectionLevel;

    static {
        // Runs once, when the class is first initialized and before any of its static methods run.
        StringTable.init(tasWired.class, 132);
    }

    /**
     * setCallbacks receives the map before the start is attempted, whatever status TasStartImpl
     * then returns. TasStart itself skips the initialization check.
     */
    public static int TasStart(Context context, TAS_CLIENT_INFO clientInfo, int flags, Map<Integer, Object> dataCallbacks, String config, int timeoutMS) {
        setCallbacks(dataCallbacks);
        return atasImpl.TasStartImpl(context, clientInfo, flags, false, dataCallbacks, config, timeoutMS);
    }

    public static int TasStop() {
        if (!atasImpl.isInitialized()) {
            return -7;
        }
        
        int status = j.o();
        // Only a zero status clears the flag; after that the guarded methods here and in TasApi2
        // return -7.
        if(status == 0)
        {
        	atasImpl.setInitialized(false);
        }

        return status;
    }

    public static int TasResetSession(String session)
    {
        if(!atasImpl.isInitialized())
        {
            return -7;
        }

        return j.o(session);
    }

    private static int resetSessionNative(String session)
    {
        return j.o(session);
    }

    public static int TasSetUserId(String userId)
    {
        if(!atasImpl.isInitialized())
        {
            return -7;
        }

    	return j.f(userId);
    }
    
    private static int setUserIdNative(String userId)
    {
    	return j.f(userId);
    }
    
    public static int TasSetPUID(String puid)
    {
        if(!atasImpl.isInitialized())
        {
            return -7;
        }

    	return j.w(puid);
    }
    
    private static int setPuidNative(String puid)
    {
    	return j.w(puid);
    }
    
    public static int TasRaGetStatus(TAS_STATUS_INFO statusInfo)
    {
        if(!atasImpl.isInitialized())
        {
	    	return -7;
        }

        return j.w(TAS_STATUS_INFO.getNativePointer(statusInfo), statusInfo);
    }

    private static int getRaStatusNative(TAS_STATUS_INFO statusInfo)
    {
        return j.w(TAS_STATUS_INFO.getNativePointer(statusInfo), statusInfo);
    }

    private static int stopNative()
    {
        return j.o();
    }
    
    public static void CheckOverlay(Context context){
    	com.talratia.taz.detect.OverlayDetector.check(context);
    }
    
    /**
     * The arguments go in the order overlay, level, screen, accessibility.
     */
    public static boolean InitAccessibilityDetection(Context context){
    	// Passes the current values of the static check fields, which the agent's native library
    	// sets when it starts.
    	return (new com.talratia.taz.AccessibilityDetector().init(context, overlayCheck, detectionLevel, screenCheck, accessibilityCheck));
    }
}

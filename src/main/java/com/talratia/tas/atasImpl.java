/*
 * Coordinates agent startup. Both the initialize path and the start path check their arguments,
 * then run checkEnvironment (ABI screen, native library loading, native support check, m.o). They
 * copy the client info into a TasHandle, turn a map of keys to numbers into TasParam objects, and
 * call native code through TasRequestHelper or NativeStarter. On result 0 or -9 they mark the
 * class initialized, save the job-scheduler, auto-start and interval settings to
 * SharedPreferences, and start or schedule TasService; restoreService later reads the auto-start
 * setting back. Errors give -10 for the CPU screen, -2 for libraries or support, -1 for m.o and -3
 * for null arguments or exceptions.
 */
package com.talratia.tas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.talratia.taz.service.TasJobScheduler;
import com.talratia.taz.service.TasService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import decoder.StringDecoder;

/**
 * Internal implementation class
 */
public class atasImpl {
    
    public final static String TAG = com.talratia.taz.strings.StringTable.TAG.get();
    public final static String prefsName = com.talratia.taz.strings.StringTable.PREFS_NAME.get();
    public final static String keyJobScheduler = com.talratia.taz.strings.StringTable.KEY_JOB_SCHEDULER.get();
    public final static String keyAutoStart = com.talratia.taz.strings.StringTable.KEY_AUTO_START.get();
    public final static String keyIntervalMillis = com.talratia.taz.strings.StringTable.KEY_INTERVAL_MILLIS.get();
    public final static String extraBackground = com.talratia.taz.strings.StringTable.EXTRA_BACKGROUND.get();

    /**
     * Guarded by the synchronized accessors; getIntervalMillis reads it to choose between native
     * f() and the stored interval.
     */
    private static boolean initialized = false;

    public synchronized static boolean isInitialized() {
        return initialized;
    }

    public synchronized static void setInitialized(boolean init) {
        initialized = init;
    }

    /**
     * Created on first use and kept for the process; later calls put into this same map, so key 1
     * is replaced, not duplicated.
     */
    private static Map<Integer, Object> callbacks = null;

    /**
     * Returns the shared map typed as Object; initializeWithFlags casts it back to a Map.
     */
    private static Object addCallbackValue(int key, long value)
    {
        if(callbacks == null)
        {
            callbacks  = new HashMap<Integer, Object>();
        }
        callbacks.put(key, value);
        return callbacks;
    }

    /**
     * The key goes into the native parameter through setInt and the value, wrapped in a
     * TAS_OBJECT, through setObject.
     */
    private static TasParam createParam(int key, long value)
    {
        TasParam tasParam = new TasParam();
        tasParam.setInt(key);
        tasParam.setObject(new TAS_OBJECT(value));
        return tasParam;
    }

    /**
     * Start the TAS agent
     *
     * @param context is the application context. It cannot be null
     * @param cinfo TAS_CLIENT_INFO struct  It cannot be null
     * @param flags flags for additional configurations
     * @param timeoutMS timeout in milliseconds
     * @return if the function succeeds, the return value is 0. Otherwise, an TAS error code is returned
     */
    public static int TasInitializeImpl(final Context context, final TAS_CLIENT_INFO cinfo, int flags, boolean cameraEnabled, TasContextHandle contextHandle, int timeoutMS) {
        return initializeInternal(context, cinfo, flags, cameraEnabled, contextHandle, null, timeoutMS);
    }

    /**
     * Extended version of  {@link #TasInitializeImpl(Context, TAS_CLIENT_INFO, int, boolean, TasContextHandle, int)}
     * @param callbackResultFlags when non-zero, an entry with key 1 holding the flags is added
     *
     */
    public static int initializeWithFlags(final Context context, final TAS_CLIENT_INFO cinfo,
                                          int flags, boolean cameraEnabled, TasContextHandle contextHandle, long callbackResultFlags, int timeoutMS) {
        // Any non-zero flag value becomes one entry with key 1 and the flags as value. Zero passes
        // a null map, so no params are sent.
        Map<Integer, Object> map = (callbackResultFlags != 0) ? (Map<Integer, Object>) addCallbackValue(1, callbackResultFlags) : null;
        return initializeInternal(context, cinfo, flags, cameraEnabled, contextHandle, map, timeoutMS);
    }

    /**
     * Extended version of  {@link #TasInitializeImpl(Context, TAS_CLIENT_INFO, int, boolean, TasContextHandle, int)}
     * @param map map which contains the callback interface
     */
    public static int initializeWithCallbackMap(final Context context, final TAS_CLIENT_INFO cinfo,
                                                int flags, boolean cameraEnabled, TasContextHandle contextHandle, Map<Integer,Object> map, int timeoutMS) {

        return initializeInternal(context, cinfo, flags, cameraEnabled, contextHandle, map, timeoutMS);
    }

    /**
     * @param context Application context
     * @return 0 if the environment check succeeded
     */
    public static int checkEnvironment(Context context, boolean cameraEnabled, boolean jobScheduler) {

        // incompatible CPU class detection
        String cpuabi;
        // Only the first, most preferred ABI is compared against the blocked list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuabi = Build.SUPPORTED_ABIS[0];
        } else {
            cpuabi = Build.CPU_ABI;
        }
        String fallbackAbi = com.talratia.taz.strings.StringTable.FALLBACK_ABI.get();
        String blockedAbi = com.talratia.taz.strings.StringTable.BLOCKED_ABI.get();
        String otherBlockedAbi = com.talratia.taz.strings.StringTable.OTHER_BLOCKED_ABI.get();

        // A match returns -10 before any native library is loaded.
        if (cpuabi.equals(fallbackAbi) || cpuabi.equals(blockedAbi) || cpuabi.equals(otherBlockedAbi)) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_INCOMPATIBLE_CPU.get());
            return -10;
        }

        int result = loadLibraries(context, cameraEnabled);
        if (result != 0) {
            com.talratia.taz.strings.StringTable.MSG_LIBRARIES_NOT_LOADED.get();
            return -2;
        }

        // Runs only after the libraries have loaded, since it needs the native f() binding.
        if (!TasSupportCheck.isSupported()) {
            return -2;
        }

        // m.o receives the job-scheduler flag, and any non-zero result is reported as -1.
        if (m.o(context, jobScheduler) != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * The default is 15 minutes, that is, 900000 ms.
     */
    private static long getIntervalMillis(Context context) {
        long defaultInterval = TimeUnit.MINUTES.toMillis(15);
        // Without the job service, the default is returned whether or not a value was saved.
        if (!TasService.useJobService(context)) {
            return defaultInterval;
        }
        if (isInitialized()) {
            // Once initialized, the native layer supplies the interval; before that, the saved
            // value is used, or the default if none was saved.
            return f();
        } else {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(keyIntervalMillis, defaultInterval);
        }
    }

    private static void saveSettings(Context context, boolean jobScheduler, boolean autoPolicy, long intervalMillis) {
        final SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor spe = sp.edit();
        // Clearing first means the preferences hold only these three keys afterwards.
        spe.clear();
        spe.putBoolean(keyJobScheduler, jobScheduler);
        spe.putBoolean(keyAutoStart, autoPolicy);
        spe.putLong(keyIntervalMillis, intervalMillis);
        // apply writes asynchronously, so the values may reach storage after this method returns.
        spe.apply();
    }

    private static int initializeInternal(final Context context, final TAS_CLIENT_INFO cinfo, int flags, boolean cameraEnabled, TasContextHandle contextHandle, Map<Integer,Object> map, int timeoutMS) {
        try {
            // The null checks throw NullPointerException, which the catch below turns into -3
            // after logging.
            if (context == null) {
                throw new NullPointerException(com.talratia.taz.strings.StringTable.MSG_NULL_CONTEXT.get());
            }
            if (cinfo == null) {
                throw new NullPointerException(com.talratia.taz.strings.StringTable.MSG_NULL_CLIENT_INFO.get());
            }
            // All later steps use the application context, not the context passed in.
            final Context appContext = context.getApplicationContext();

            // Bit value 8 of flags selects the job scheduler; it is also saved with the settings.
            boolean jobScheduler = (flags & 8) != 0;

            int result = checkEnvironment(appContext, cameraEnabled, jobScheduler);

            if (result != 0)
                return result;

            TasHandle cinfoParams = new TasHandle();
            // initialize client_info object params

            cinfoParams.setStringPropertyB(cinfo.getClientId());
            cinfoParams.setStringPropertyD(cinfo.getClientKey());
            cinfoParams.setStringPropertyC(cinfo.getComment());
            cinfoParams.setStringPropertyA(cinfo.getVendorId());

            // A null or empty map yields a zero-length array and a count of 0.
            int paramCount = 0;
            if(map != null && map.size() > 0)
                paramCount = map.size();

            TasParam[] params = new TasParam[paramCount];

            if(paramCount > 0){
                int index = 0;
                // Params follow the map's iteration order, which for a HashMap is not key order.
                for(Map.Entry<Integer,Object> entry : map.entrySet()) {
                    int key = entry.getKey();
                    long value = 0;
                    try {
                        // Any Number gives its long value. Other objects throw ClassCastException,
                        // a null value throws NullPointerException, and both are swallowed, so the
                        // value sent is 0.
                        value = ((Number) entry.getValue()).longValue();
                    } catch (Exception e){

                    }
                    params[index] = createParam(key, value);
                    index++;
                }
            }

            // Result -9 is treated as success below, the same as 0.
            result = TasRequestHelper.processRequest(cinfoParams, contextHandle, flags, params, paramCount, timeoutMS);
            if (result == 0 || result == -9) {
                setInitialized(true);

                // Auto-start holds only when neither bit 0x40 nor bit 2 is set: flags 8 gives
                // true, and flags 0x42 gives false.
                boolean autoPolicy =
                        (flags & 0x40) == 0 &&
                        (flags & 2) == 0;

                // Read after setInitialized(true), so when the job service is in use the interval
                // comes from native f().
                long intervalMillis = getIntervalMillis(appContext);
                saveSettings(appContext, jobScheduler, autoPolicy, intervalMillis);
                // background is true here, while restoreService passes false.
                atasImpl.updateService(appContext, autoPolicy, true);
            }
            return result;
        } catch (final NullPointerException ex) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_INIT_FAILED.get() + ex.getMessage());
            return -3;
        } catch (final Exception ex) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_INIT_FAILED.get() + ex.getMessage());
            return -3;
        }
    }
    
    private static void updateService(final Context appContext, boolean autoStart, boolean background) {
        Context context = appContext.getApplicationContext();
        final Intent intent = new Intent(context, TasService.class);
        intent.putExtra(extraBackground, background);

        // The same check decides between the job-scheduler path and the plain service path in both
        // branches.
        final boolean useJobScheduler = TasService.useJobService(context);

        // true schedules the job or starts the service; false cancels the job or stops the
        // service.
        if(autoStart) {
            if (useJobScheduler) {
                com.talratia.taz.strings.StringTable.MSG_SCHEDULE_JOB.get();
                // The job is rescheduled with the current interval from getIntervalMillis.
                TasJobScheduler.schedule(
                        context,
                        TasService.class,
                        getIntervalMillis(context));
                return;
            }
            com.talratia.taz.strings.StringTable.MSG_START_SERVICE.get();
            context.startService(intent);
        } else {
            // Stop the service
            if (useJobScheduler) {
                com.talratia.taz.strings.StringTable.MSG_CANCEL_JOB.get();
                TasJobScheduler.cancel(context);
                return;
            }
            com.talratia.taz.strings.StringTable.MSG_STOP_SERVICE.get();
            context.stopService(intent);
        }
    }

    public static void restoreService(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // With no saved settings the default false applies, so the service is stopped or the job
        // cancelled.
        boolean autoStart = sp.getBoolean(keyAutoStart, false);
        updateService(context, autoStart, false);
    }

    /**
     * The main library must load or -2 is returned. The runtime library is tried next; if it
     * fails, all four part libraries must load, and the first that fails gives -2.
     */
    private static int loadLibraries(final Context context, boolean cameraEnabled){

        // load the main library
        boolean runtime = true;
        try {
            LibraryLoader.loadLibrary(context, com.talratia.taz.strings.StringTable.LIB_MAIN.get());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_LOAD_LIBRARY_FAILED.get() + e.getMessage());
            return -2;
        }
        try {
            String runtimeLibName = com.talratia.taz.strings.StringTable.LIB_RUNTIME.get() + StringDecoder.get(1462);
            if(LibraryLoader.hasLibrary(runtimeLibName, context))
                LibraryLoader.loadLibrary(context, runtimeLibName);
            else
                LibraryLoader.loadLibrary(context, runtimeLibName);
        } catch (UnsatisfiedLinkError e) {
            runtime = false;
        }

        // fall back to the separate libraries
        if(!runtime)
        try {
            LibraryLoader.loadLibrary(context, com.talratia.taz.strings.StringTable.LIB_FIRST_PART.get() + StringDecoder.get(1463));
            LibraryLoader.loadLibrary(context, com.talratia.taz.strings.StringTable.LIB_SECOND_PART.get() + StringDecoder.get(1464));
            LibraryLoader.loadLibrary(context, com.talratia.taz.strings.StringTable.LIB_THIRD_PART.get() + StringDecoder.get(1465));
            LibraryLoader.loadLibrary(context, com.talratia.taz.strings.StringTable.LIB_FOURTH_PART.get() + StringDecoder.get(1466));
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_LOAD_LIBRARY_FAILED.get() + e.getMessage());
            return -2;
        }

        // loaded is process-wide, so the extraction directory is removed in the background only if
        // no library in this process came from it.
        if(!LibraryLoader.loaded)
            LibraryLoader.cleanupAsync(context);

        StringBuilder sb = new StringBuilder();
        sb.append(com.talratia.taz.strings.StringTable.MSG_CAMERA_ENABLED.get()).append(cameraEnabled);
        sb.append(com.talratia.taz.strings.StringTable.MSG_RUNTIME_LOADED.get()).append(runtime);

        return 0;
    }

    public static int TasStartImpl(final Context context, final TAS_CLIENT_INFO cinfo, int flags, boolean cameraEnabled, Map<Integer,Object> map, String dir, int timeoutMS) {
        return startInternal(context, cinfo, flags, cameraEnabled, map, dir, timeoutMS);
    }

    /**
     * Follows the same steps as initializeInternal but sends the request through NativeStarter
     * with a directory and no context handle.
     */
    private static int startInternal(final Context context, final TAS_CLIENT_INFO cinfo, int flags, boolean cameraEnabled, Map<Integer,Object> callbacks, String dir, int timeoutMS)
    {
        try {
            if (context == null) {
                throw new NullPointerException(com.talratia.taz.strings.StringTable.MSG_NULL_CONTEXT.get());
            }
            if (cinfo == null) {
                throw new NullPointerException(com.talratia.taz.strings.StringTable.MSG_NULL_CLIENT_INFO.get());
            }
            final Context appContext = context.getApplicationContext();

            boolean jobScheduler = (flags & 8) != 0;

            int result = checkEnvironment(appContext, cameraEnabled, jobScheduler);

            if (result != 0)
                return result;

            TasHandle cinfoParams = new TasHandle();
            // initialize client_info object params

            cinfoParams.setStringPropertyB(cinfo.getClientId());
            cinfoParams.setStringPropertyD(cinfo.getClientKey());
            cinfoParams.setStringPropertyC(cinfo.getComment());
            cinfoParams.setStringPropertyA(cinfo.getVendorId());

            int paramCount = 0;
            if(callbacks != null && callbacks.size() > 0)
                paramCount = callbacks.size();

            TasParam[] params = new TasParam[paramCount];

            if(paramCount > 0){
                int index = 0;
                for(Map.Entry<Integer,Object> entry : callbacks.entrySet()) {
                    int key = entry.getKey();
                    long value = 0;
                    try {
                        // A value that is not a Number, or is null, throws; the exception is
                        // swallowed and 0 is sent.
                        value = ((Number) entry.getValue()).longValue();
                    } catch (Exception e){

                    }
                    params[index] = createParam(key, value);
                    index++;
                }
            }

            result = NativeStarter.start(cinfoParams, flags, params, paramCount, dir, timeoutMS);

            // The success handling matches initializeInternal: result 0 or -9 saves settings and
            // updates the service.
            if (result == 0 || result == -9) {
                setInitialized(true);

                boolean autoPolicy =
                        (flags & 0x40) == 0 &&
                        (flags & 2) == 0;

                long intervalMillis = getIntervalMillis(appContext);
                saveSettings(appContext, jobScheduler, autoPolicy, intervalMillis);
                atasImpl.updateService(appContext, autoPolicy, true);
            }

            return result;
        } catch (final NullPointerException ex) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_INIT_FAILED.get() + ex.getMessage());
            return -3;
        } catch (final Exception ex) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_INIT_FAILED.get() + ex.getMessage());
            return -3;
        }
    }

    /**
     * Registers the logger with its item, then loads the libraries with the camera flag false. A
     * link error while binding gives -2, and any other result is returned as is.
     */
    public static int initLogger(Context context, final TasCallbacks.LoggerCallbackInterface logger, Object loggerItem){

        // The logger is registered before libraries load, so it is set even when this method
        // returns -2.
        TasCallbacks.setLoggerCallback(logger, loggerItem);
        int result = loadLibraries(context, false);
        if(result != 0)
            return -2;
        try {
            // The new logger object holds handle 0 when it is passed to bindSessionObject.
            TasLoggerImpl logImpl = new TasLoggerImpl();
            result = TasRequestHelper.bindSessionObject(logImpl,null);
        }
        catch (final UnsatisfiedLinkError ex) {
            com.talratia.taz.strings.StringTable.MSG_LOGGER_INIT_FAILED.get();
            return -2;
        }
        return result;
    }

    /**
     * Supplies the service interval once the class is initialized and the job service is in use.
     */
    private static native long f();
}

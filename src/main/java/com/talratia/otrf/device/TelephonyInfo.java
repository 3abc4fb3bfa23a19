package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.talratia.otrf.util.ByteUtil;
import com.talratia.otrf.codec.LazyStrings;
import strings.StringTable;

/**
 * Telephony and SIM getters. Failures return either a StringTable fallback or the decimal form of
 * an ErrorCode; for example, NO_PERMISSION gives "524288".
 */
public final class TelephonyInfo {
    private static final int UNUSED_ZERO = 0;

    private static final int RESERVED_ZERO = 0;

    static {
        StringTable.initClass(TelephonyInfo.class, 44);
    }

    private static int unusedCounter = 0;

    /**
     * Last call state the listener saw, shared by both listener variants, and reset by
     * getCallState when there is no manager; every write shown here happens under stateLock. -1
     * matches no TelephonyManager.CALL_STATE_* value (0, 1, 2), so the first callback after a
     * reset always counts as a change.
     */
    public static int lastCallState = -1;

    private static Object stateLock = new Object();

    /**
     * Returns a manager only when entry 2391 is granted at runtime and entry 2392 is declared in
     * the manifest. Null means a check failed or the service is absent. Methods that call
     * getSystemService directly bypass these checks.
     */
    static TelephonyManager getTelephonyManager(Context context) {
        if (PermissionChecker.isGrantedApi23(
                context, StringTable.get(2391))
        ) {
            // בדיקת הרשאה ב-Manifest
            if (RequestedPermissions.hasRequestedPermission(
                    context, StringTable.get(2392))
            ) {
                return (TelephonyManager)
                        context.getSystemService(StringTable.get(2393));
            }
        }
        // אין הרשאה
        return null;
    }

    // implemented in native code; receives call state changes
    private static native void p(long callState);
	
    private static String getSimOperatorName(Context applicationContext) {
        TelephonyManager telephonyManager =
                (TelephonyManager) applicationContext
                        .getSystemService(StringTable.get(2380));

        if (telephonyManager == null) {
            Logger.log(LazyStrings.text9303.get());
            return StringTable.get(2381);
        }

        // Any SIM state other than ready returns 2382 without reading the operator name.
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return StringTable.get(2382);
        }

        return telephonyManager.getSimOperatorName();
    }

    /**
     * On Android 11+ with target SDK 30+, only entry 2384 unlocks the number; otherwise either
     * 2385 or 2386 does. With no permission, the initial entry 2383 is returned without a log.
     */
    private static String getLine1Number(Context context) {
        String phoneNumber = StringTable.get(2383);

        boolean hasPhonePermission = false;

        // Android 11+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.R
        ) {
            if (PermissionChecker.hasPermission(
                    context, StringTable.get(2384))
            ) {
                hasPhonePermission = true;
            }
        } else {
            // Android < 11
            if (PermissionChecker.hasPermission(
                    context, StringTable.get(2385))
            || PermissionChecker.hasPermission(
                    context, StringTable.get(2386))
            ) {
                hasPhonePermission = true;
            }
        }
        

        if (hasPhonePermission) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context
                            .getSystemService(StringTable.get(2387));

            if (telephonyManager == null) {
                Logger.log(LazyStrings.text9303.get());
                return StringTable.get(2388);
            }

            String rawNumber = telephonyManager.getLine1Number();

            if (rawNumber == null) {
                phoneNumber = StringTable.get(2389);
            } else {
                try {
                    // The number is re-encoded and then decoded with text9343. An unknown charset
                    // name raises UnsupportedEncodingException and yields 2390.
                    byte[] bytes = rawNumber.getBytes(LazyStrings.phoneNumberCharset.get());
                    phoneNumber = ByteUtil.decodeStream(
                            new ByteArrayInputStream(bytes), LazyStrings.text9343.get());
                } catch (UnsupportedEncodingException e) {
                    phoneNumber = StringTable.get(2390);
                }
            }
        }

        return phoneNumber;
    }

    /**
     * Tries text9376 first and falls back to text9377 when the first gives null or empty. Returns
     * 2379 when both do.
     */
    private static String getShortenedValue(Context context) {
        String rawValue =
                DeviceInfoCollector.invokeStaticStringReflect(context,
                        LazyStrings.text9376.get());

        if (rawValue == null ||
                rawValue.isEmpty()
        ) {
            rawValue =
                    DeviceInfoCollector.invokeStaticStringReflect(context,
                            LazyStrings.text9377.get());
        }

        if ((rawValue == null) ||
            rawValue.isEmpty()
        ) {
            return StringTable.get(2379);
        }

        // split into segments and keep at most 4 characters of each
        String[] segments =
                rawValue.split(StringTable.get(2376));

        String shortenedValue = StringTable.get(2377);

        for (int i = 0; i < segments.length; i++) {
            if (segments[i].length() > 4) {
                segments[i] = segments[i].substring(0, 4);
            }
            // Each segment is cut to its first four characters and followed by entry 2378;
            // segments of lengths 6, 2 and 5 become 4, 2 and 4. The final substring drops exactly
            // one character, so entry 2378 must stay one character long.
            shortenedValue = shortenedValue + segments[i]
                    + StringTable.get(2378);
        }

        // drop the trailing separator
        shortenedValue =
                shortenedValue.substring(0, shortenedValue.length() - 1);

        return shortenedValue;
    }

    /**
     * The result is entry 2398, then the SIM operator, then the LAC when positive, with no
     * separators. Operator "12345" and LAC 678 give the prefix plus "12345678". The LAC is read
     * only below Android O, on GSM phones, with includeLocation set.
     */
    private static String getSimOperatorInfo(Context context,
                                             boolean includeLocation) {

        String operatorInfo = StringTable.get(2398);

        TelephonyManager telephonyManager = getTelephonyManager(context);

        if (telephonyManager == null) {
            Logger.log(LazyStrings.text9303.get());
            return StringTable.get(2399);
        }

        // מידע בסיסי מ-SIM Operator
        String networkOperator = telephonyManager.getSimOperator();
        // Stays 0 when the LAC is not read, and 0 is never appended.
        int locationAreaCode = 0;

        // --- below Android O (API 26) ---
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            int phoneType = telephonyManager.getPhoneType();

            // LAC is read only on GSM phones
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {

                if (includeLocation) {

                    // --- Android Q (API 29) ---
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q
                    ) {
                        int permissionStatus =
                                context.checkCallingOrSelfPermission(
                                        LazyStrings.text9315.get());

                        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                            Logger.log(LazyStrings.text9419.get());
                        }
                    }

                    // The fallback permission is checked only when the primary one is missing;
                    // either one allows the cell location read.
                    boolean hasPrimaryPermission =
                            (context.checkCallingOrSelfPermission(
                                    LazyStrings.text9314.get())
                             == android.content.pm.PackageManager.PERMISSION_GRANTED);

                    // fall back to the second permission when the first is missing
                    boolean hasFallbackPermission =
                            !hasPrimaryPermission &&
                            (context.checkCallingOrSelfPermission(
                            		LazyStrings.fallbackLocationPermission.get())
                             == android.content.pm.PackageManager.PERMISSION_GRANTED);

                    if (hasPrimaryPermission || hasFallbackPermission) {
                        // The cast relies on the GSM phone-type check above.
                        GsmCellLocation gsmCellLocation =
                                (GsmCellLocation) telephonyManager.getCellLocation();
                        if (gsmCellLocation != null) {
                            locationAreaCode = gsmCellLocation.getLac();
                        }
                    } else {
                        Logger.log(LazyStrings.text9405.get());
                    }
                } else {
                    Logger.log(LazyStrings.text9405.get());
                }
            }
        }

        // --- בניית מחרוזת התוצאה ---
        if ((networkOperator != null) &&
                !networkOperator.equals(StringTable.get(2400))
        ) {
            operatorInfo = operatorInfo + networkOperator;
        }

        if (locationAreaCode > 0) {
            operatorInfo = operatorInfo + Integer.toString(locationAreaCode);
        }

        Logger.log(LazyStrings.operatorInfoLogPrefix.get() + operatorInfo);
        return operatorInfo;
    }

    /**
     * Returns true when text9314 is granted or, failing that, fallbackLocationPermission is
     * granted. The Android Q check only logs and does not change the result.
     */
    private static boolean canReadCellLocation(Context context) {
        boolean hasPermission = false;

        // --- Android Q (API 29) ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q
        ) {
            int targetPermission =
                    context.checkCallingOrSelfPermission(
                            LazyStrings.text9315.get());

            if (targetPermission != PackageManager.PERMISSION_GRANTED) {
                Logger.log(LazyStrings.text9419.get());
            }
        }

        // --- כל הגרסאות ---
        int primaryPermission =
                context.checkCallingOrSelfPermission(
                        LazyStrings.text9314.get());

        if (primaryPermission == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else {
            // fall back to the second permission
            int fallbackPermission =
                    context.checkCallingOrSelfPermission(
                    		LazyStrings.fallbackLocationPermission.get());

            if (fallbackPermission == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }

        return hasPermission;
    }

    /**
     * Reads the current call state under stateLock so it cannot interleave with listener updates.
     * Unknown states keep the label from entry 2411. The state read is not stored in
     * lastCallState, so the listener still sees the change and tells the native code of it.
     */
    private static String getCallState(Context applicationContext) {
        synchronized (stateLock) {
            int currentState;
            String stateLabel = StringTable.get(2411);

            TelephonyManager telephonyManager =
                    (TelephonyManager) applicationContext
                            .getSystemService(StringTable.get(2412));

            if (telephonyManager == null) {
                // אין גישה ל-manager
                Logger.log(LazyStrings.text9304.get());
                // Resetting to -1 makes the next listener callback count as a change, whatever its
                // state.
                lastCallState = -1;
            } else {
                // קרא את מצב השיחה הנוכחי
                currentState = telephonyManager.getCallState();

                switch (currentState) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.log(LazyStrings.text9307.get());
                        stateLabel = CallStateLabels.idleLabel;
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.log(LazyStrings.text9308.get());
                        stateLabel = CallStateLabels.ringingLabel;
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.log(LazyStrings.text9309.get());
                        stateLabel = CallStateLabels.offHookLabel;
                        break;

                    default:
                        Logger.log(LazyStrings.text9310.get() + currentState);
                        break;
                }

                Logger.log(LazyStrings.text9306.get() + stateLabel);
            }
            return stateLabel;
        }
    }

    // ICC ID of the SIM in the given slot
    private static String getSimIccId(Context context, int slotIndex) {

        String defaultValue = StringTable.get(2394);
        String iccId = defaultValue;
        SubscriptionManager subscriptionManager = null;

        if (PermissionChecker.isGrantedApi23(
                context,
                StringTable.get(2395)) &&
            RequestedPermissions.hasRequestedPermission(context,
                StringTable.get(2396))
        ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                subscriptionManager =
                        (SubscriptionManager)
                                context.getSystemService(StringTable.get(2397));
            } else {
                // Below API 22 the manager stays null, so the null check below logs text9325 and
                // returns this UNSUPPORTED_API code, "131072".
                iccId = Integer.toString(ErrorCode.UNSUPPORTED_API.getCode());
            }

            if (subscriptionManager == null) {
                Logger.log(LazyStrings.text9325.get());
                return iccId;
            }

            // the slot index must be within 0..slotCount
            if (slotIndex >= 0 && slotIndex < TelephonyInfo.getSlotCount()) {
                SubscriptionInfo subscriptionInfo =
                        subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
                if (subscriptionInfo != null) {
                    iccId = subscriptionInfo.getIccId();
                }
            } else {
                iccId = Integer.toString(ErrorCode.WRONG_SLOT_INDEX.getCode());
            }

        } else {
            iccId = Integer.toString(ErrorCode.NO_PERMISSION.getCode());
        }

        return iccId;
    }

    /**
     * Returns a raw SIM state or an ErrorCode. The codes start at 65536, above the
     * TelephonyManager.SIM_STATE_* values, so the two ranges do not overlap. The slot check runs
     * before the API check, so a bad slot reports WRONG_SLOT_INDEX even below Android O.
     */
    private static int getSimState(Context applicationContext,
                                   int slotIndex) {

        int result = ErrorCode.GENERAL_ERROR.getCode();

        TelephonyManager telephonyManager =
                (TelephonyManager) applicationContext
                        .getSystemService(StringTable.get(2410));

        if (telephonyManager == null) {
            Logger.log(LazyStrings.text9303.get());
            return result;
        }

        if (slotIndex < 0 || slotIndex >= TelephonyInfo.getSlotCount()) {
            result = ErrorCode.WRONG_SLOT_INDEX.getCode();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = telephonyManager.getSimState(slotIndex); // the raw SIM state of the slot
            } else {
                result = ErrorCode.UNSUPPORTED_API.getCode();
            }
        }

        return result;
    }

    /**
     * Follows the same permission, API-level and slot rules as getSimIccId. On Q+ a null MCC
     * string keeps the default 2406.
     */
    private static String getSimMcc(Context context, int slotIndex) {

        String mcc = StringTable.get(2406);
        SubscriptionManager subscriptionManager = null;

        if (PermissionChecker.isGrantedApi23(
                context, StringTable.get(2407)) &&
            RequestedPermissions.hasRequestedPermission(
                context, StringTable.get(2408))
        ) {

            // --- Android LOLLIPOP_MR1 (API 22) ---
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                subscriptionManager =
                        (SubscriptionManager) context.getSystemService(
                                StringTable.get(2409));
            } else {
                mcc = Integer.toString(ErrorCode.UNSUPPORTED_API.getCode());
            }

            if (subscriptionManager == null) {
                Logger.log(LazyStrings.text9325.get());
                return mcc;
            }

            // --- Android Q (API 29) -> getMccString ---
            if (slotIndex >= 0 && slotIndex < TelephonyInfo.getSlotCount()) {
                SubscriptionInfo subscriptionInfo =
                        subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
                if (subscriptionInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String tempMcc = subscriptionInfo.getMccString();
                        if (tempMcc != null) {
                            mcc = tempMcc;
                        }
                    } else {
                        // --- Android <Q -> getMcc (int) ---
                        int mccInt = subscriptionInfo.getMcc();
                        // Converting through int drops any leading zeros.
                        mcc = String.valueOf(mccInt);
                    }
                }
            } else {
                mcc = Integer.toString(ErrorCode.WRONG_SLOT_INDEX.getCode());
            }

        } else {
            mcc = Integer.toString(ErrorCode.NO_PERMISSION.getCode());
        }

        return mcc;
    }
    
    /**
     * Follows the same rules as getSimMcc, with 2402 as the default.
     */
    private static String getSimMnc(Context context, int slotIndex) {

        String mnc = StringTable.get(2402);
        SubscriptionManager subscriptionManager = null;

        if (PermissionChecker.isGrantedApi23(
                context, StringTable.get(2403)) &&
            RequestedPermissions.hasRequestedPermission(
                context, StringTable.get(2404))
        ) {

            // --- Android LOLLIPOP_MR1 (API 22) ---
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                subscriptionManager =
                        (SubscriptionManager) context.getSystemService(
                                StringTable.get(2405));
            } else {
                mnc = Integer.toString(ErrorCode.UNSUPPORTED_API.getCode());
            }

            if (subscriptionManager == null) {
                Logger.log(LazyStrings.text9325.get());
                return mnc;
            }

            // --- Android Q (API 29) -> getMncString ---
            if (slotIndex >= 0 && slotIndex < TelephonyInfo.getSlotCount()) {
                SubscriptionInfo subscriptionInfo =
                        subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
                if (subscriptionInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String tempMnc = subscriptionInfo.getMncString();
                        if (tempMnc != null) {
                            mnc = tempMnc;
                        }
                    } else {
                        // --- Android <Q -> getMnc (int) ---
                        int mncInt = subscriptionInfo.getMnc();
                        // Converting through int drops leading zeros, so an MNC of "01" becomes
                        // "1" here while the Q+ string path keeps "01".
                        mnc = String.valueOf(mncInt);
                    }
                }
            } else {
                mnc = Integer.toString(ErrorCode.WRONG_SLOT_INDEX.getCode());
            }

        } else {
            mnc = Integer.toString(ErrorCode.NO_PERMISSION.getCode());
        }

        return mnc;
    }

    /**
     * From Android Q on, the serial is not read and the default 2401 is returned. A missing
     * manager also returns 2401, so those two cases look the same.
     */
    private static String getSimSerialNumber(Context context) {

        String simSerialNumber = StringTable.get(2401);

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            Logger.log(LazyStrings.text9303.get());
            return simSerialNumber;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // לא נאסף החל מ-Q
        } else {
            simSerialNumber = telephonyManager.getSimSerialNumber();
        }

        return simSerialNumber;
    }

    /**
     * Unlike getSimSerialNumber, a missing manager returns 2414, which is distinct from the Q+
     * default 2413.
     */
    private static String getSubscriberId(Context context) {

        String subscriberId = StringTable.get(2413);

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            Logger.log(LazyStrings.text9303.get());
            return StringTable.get(2414);
        }

        // Android 10 (Q) ומעלה – Subscriber ID אינו זמין
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // no data in Q+
        } else {
            // Android < 10 – מותר להשתמש ב-getSubscriberId
            subscriberId = telephonyManager.getSubscriberId();
        }

        return subscriberId;
    }

    
    /**
     * Owns the single call-state registration. register and unregister synchronize on the class,
     * and the registered flag turns repeated register calls into no-ops until unregister runs.
     */
    static final class CallStateRegistrar {
        static {
            StringTable.initClass(CallStateRegistrar.class, 43);
        }

        private static HandlerThread handlerThread = null;

        private static ExecutorService callbackExecutor;

        private static TelephonyCallbackWrapper telephonyCallback;

        private static volatile PhoneStateListener phoneStateListener;

        private static volatile boolean registered = false;

        /**
         * registerTelephonyCallback takes a TelephonyCallback, so the listener interface has to be
         * implemented by a TelephonyCallback subclass. This one forwards each call to its
         * delegate.
         */
        private static final class TelephonyCallbackWrapper extends TelephonyCallback
                implements TelephonyCallback.CallStateListener {
			
            private TelephonyCallback.CallStateListener delegate;

            public TelephonyCallbackWrapper(CallStateListener delegate) {
                this.delegate = delegate;
            }

            @Override
            public void onCallStateChanged(int state) {
                delegate.onCallStateChanged(state);
            }
        }

        static synchronized void register(Context context) {
            
            if (registered) {
                return;
            }

            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager == null) {
                Logger.log(LazyStrings.text9303.get());
                return;
            }

            // --- Android S+ (API 31) ---
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyCallback = new TelephonyCallbackWrapper(
			new TelephonyCallback.CallStateListener() {
			    @Override
			    public final void onCallStateChanged(int state) {
                    // Only changes are acted on; a repeat of lastCallState is just logged with
                    // text9305. p is called for IDLE and OFFHOOK but not for RINGING. The pre-S
                    // listener below repeats this logic, and the two must stay in step.
                    synchronized (TelephonyInfo.stateLock) {
                        if (TelephonyInfo.lastCallState != state) {
                            switch (state) {
                                case TelephonyManager.CALL_STATE_IDLE:
                                    Logger.log(LazyStrings.text9307.get());
                                    p(state);
                                    break;
                                case TelephonyManager.CALL_STATE_RINGING:
                                    Logger.log(LazyStrings.text9308.get());
                                    break;
                                case TelephonyManager.CALL_STATE_OFFHOOK:
                                    Logger.log(LazyStrings.text9309.get());
                                    p(state);
                                    break;
                                default:
                                    Logger.log(LazyStrings.text9310.get() + state);
                                    break;
                            }
                            TelephonyInfo.lastCallState = state;
                        } else {
                            Logger.log(LazyStrings.text9305.get());
                        }
                    }
                }
            });

                // יצירת ה-Executor
                callbackExecutor = Executors.newSingleThreadExecutor();

                // רישום ה-Callback
                telephonyManager.registerTelephonyCallback(
                        callbackExecutor, telephonyCallback);

            } else {
                // --- Android <S (API < 31) ---
                // HandlerThread -> PhoneStateListener
                handlerThread = new HandlerThread(LazyStrings.text9312.get());
                handlerThread.start();

                Handler handler = new Handler(handlerThread.getLooper());

                // The listener is constructed inside the posted Runnable, so it is built on
                // handlerThread, and that thread's Looper delivers its callbacks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
                                        synchronized (TelephonyInfo.stateLock) {
                                                if (TelephonyInfo.lastCallState != state) {

                                                    switch (state) {
                                                        case TelephonyManager.CALL_STATE_IDLE:
                                                            Logger.log(LazyStrings.text9307.get());
                                                            p(state);
                                                            break;
                                                        case TelephonyManager.CALL_STATE_RINGING:
                                                            Logger.log(LazyStrings.text9308.get());
                                                            break;
                                                        case TelephonyManager.CALL_STATE_OFFHOOK:
                                                            Logger.log(LazyStrings.text9309.get());
                                                            p(state);
                                                            break;
                                                        default:
                                                            Logger.log(LazyStrings.text9310.get() + state);
                                                            break;
                                                    }

                                                    TelephonyInfo.lastCallState = state;
                                                } else {
                                                    Logger.log(LazyStrings.text9305.get());
                                                }
                                            }

                                    }
                                },
                                PhoneStateListener.LISTEN_CALL_STATE);

                        // הפעלה של Looper
                        Looper.myLooper();
                        Looper.loop();

                        // כאשר Looper.loop() מסתיים
                        Logger.log(LazyStrings.text9311.get());
                    }
                });
            }
            // Set once the thread is started and the Runnable posted, possibly before listen has
            // run.
            registered = true;
        }

        /**
         * On S+ this removes the callback, only if a manager can still be obtained, and shuts down
         * the executor. Below S it stops the listener, likewise, and quits the handler thread.
         * registered is cleared either way, so register can run again.
         */
        public static synchronized void unregister(Context applicationContext) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                TelephonyManager telephonyManager = getTelephonyManager(applicationContext);

                if ((telephonyManager != null) && (telephonyCallback != null)) {
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                }

                if (callbackExecutor != null) {
                    callbackExecutor.shutdown();
                    callbackExecutor = null;
                }

            } else {
                TelephonyManager telephonyManager = getTelephonyManager(applicationContext);

                if ((telephonyManager != null) && (phoneStateListener != null)) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }

                if (handlerThread != null) {
                    handlerThread.quit();
                    handlerThread = null;
                }
            }

            registered = false;
        }
    }

    private static void startCallStateMonitor(
            Context applicationContext) {
        CallStateRegistrar.register(applicationContext);   
    }

    private static void stopCallStateMonitor(
            Context applicationContext) {
        CallStateRegistrar.unregister(applicationContext);
    }

    public static final class CallStateLabels {
        private static String label = null;

        static {
            // Static initialisers run in textual order, so this call runs before the three label
            // fields below are assigned.
            StringTable.initClass(CallStateLabels.class, 141);
        }

        public static final String offHookLabel = LazyStrings.text9346.get();

        public static final String idleLabel = LazyStrings.text9347.get();

        public static final String ringingLabel = LazyStrings.text9348.get();

        private static void clearLabels() {
        }
    };

    /**
     * Each code is a distinct bit: 0x10000 is 65536, 0x20000 is 131072, 0x40000 is 262144 and
     * 0x80000 is 524288. Callers receive them as ints or decimal strings.
     */
    private enum ErrorCode {
        GENERAL_ERROR(0x10000),

        UNSUPPORTED_API(0x20000),

        WRONG_SLOT_INDEX(0x40000),

        NO_PERMISSION(0x80000),

        ;

        private final int code;

        private ErrorCode(
                int value
        ) {
            code = value;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Fixed slot count; the valid indices are 0, 1 and 2.
     */
    private static int getSlotCount() {
        return 3;
    }
}

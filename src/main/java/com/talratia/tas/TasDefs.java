/*
 * Declares the shared int constants, grouped into result codes, DRA recalculation options,
 * response codes, state codes, init option flags, regions and maximum lengths. It also ties the
 * StringTable setup for this interface to the interface's own initialisation.
 */
package com.talratia.tas;

import strings.StringTable;

public interface TasDefs {
    public static final int TAS_RESULT_SUCCESS = 0;
    public static final int TAS_RESULT_INSUFFICIENT_PERMISSIONS = 0;
    public static final int TAS_RESULT_NETWORK_ERROR = 0;
    public static final int TAS_RESULT_ARCH_NOT_SUPPORTED = 0;
    public static final int TAS_RESULT_DEVICE_IS_COMPROMISED = 0;
    public static final int TAS_RESULT_INTERNAL_ERROR = 0;
    public static final int TAS_RESULT_UNAUTHORIZED = 0;
    public static final int TAS_RESULT_PINPOINT_CERTIFICATE_PROBLEM = 0;
    public static final int TAS_RESULT_DISABLED_BY_CONFIGURATION = 0;
    public static final int TAS_RESULT_ALREADY_INITIALIZED = 0;
    public static final int TAS_RESULT_NOT_INITIALIZED = 0;
    public static final int TAS_RESULT_DRA_ITEM_NOT_FOUND = 0;
    public static final int TAS_RESULT_NO_POLLING = 0;
    public static final int TAS_RESULT_MISSING_PERMISSIONS_IN_FOLDER = 0;
    public static final int TAS_RESULT_INTERNAL_EXCEPTION = 0;
    public static final int TAS_RESULT_WRONG_ARGUMENTS = 0;
    public static final int TAS_RESULT_INCORRECT_SETUP = 0;
    public static final int TAS_RESULT_GENERAL_ERROR = 0;
    public static final int TAS_RESULT_TIMEOUT = 0;
    public static final int TAS_RESULT_INVALID_CONFIGURATION = 0;
    public static final int TAS_RESULT_CONNECTION_INTERNAL_TIMEOUT = 0;
    public static final int TAS_RESULT_WRONG_DEVICE_KEY_METHOD = 0;

    public static final int TAS_DRA_NO_OPT = 0x0;
    public static final int TAS_DRA_FAST_RECALC = 0;
    public static final int TAS_DRA_FORCE_RECALC = 0;

    public static final int TAS_RESPONSE_NONE = 0;
    public static final int TAS_RESPONSE_IN_PROGRESS = 0;
    public static final int TAS_RESPONSE_SUCCESS = 0;
    public static final int TAS_RESPONSE_ERR_NETWORK = 0;
    public static final int TAS_RESPONSE_ERR_CERTIFICATE = 0;
    public static final int TAS_RESPONSE_ERR_WRONG_ARGUMENTS = 0;
    public static final int TAS_RESPONSE_ERR_GENERAL = 0;
    public static final int TAS_RESPONSE_ERR_INCORRECT_SETUP = 0;
    public static final int TAS_RESPONSE_ERR_CONNECTION_TIMEOUT = 0;
    public static final int TAS_RESPONSE_ERR_SSL_PINNING = 0;

    public static final int TAS_STATE_NOT_UPDATED = 0;
    public static final int TAS_STATE_PHASE_1_INCOMPLETE = 0;
    public static final int TAS_STATE_PHASE_1_COMPLETE = 0;
    public static final int TAS_STATE_ALL_COMPLETE = 0;

    public static final int ADDITIONAL_DATA_MAX_LENGTH = 0;

    public static final int TAS_INIT_NO_OPT = 0x0;
    public static final int TAS_INIT_NO_SERVICE = 0;
    public static final int TAS_INIT_DELAYED_BG_OPS = 0;
    public static final int TAS_INIT_EXTRA_DRA_DATA = 0;
    public static final int TAS_INIT_AVOID_UPLOAD_IN_MOBILE_DATA = 0;
    public static final int TAS_INIT_SUPPRESS_LOGS = 0;
    public static final int TAS_INIT_MANUAL_BG_OPS = 0;

    public static final int EU_REGION = 0;
    public static final int US_REGION = 0;
    public static final int JP_REGION = 0;

    public static final int RA_RISK_ASSESSMENT_RECOMMENDATION_MAX_LENGTH = 0;
    public static final int RA_RISK_ASSESSMENT_REASON_MAX_LENGTH = 0;
    public static final int RA_RISK_ASSESSMENT_RESOLUTION_ID_MAX_LENGTH = 0;
    /**
     * Interface fields are implicitly public, static and final. This one is set by a method call
     * rather than a constant expression, so reading it forces the interface to initialise, which
     * runs initStrings. Reading the int constants alone does not, because constant variables are
     * inlined where they are used.
     */
    static boolean initStrings = initStrings();
    /**
     * Calls StringTable.init with this interface's class and 37, then always returns true, so
     * initStrings reads true once initialisation finishes.
     */
    static boolean initStrings() {
        StringTable.init(TasDefs.class, 37);
        return true;
    }
}

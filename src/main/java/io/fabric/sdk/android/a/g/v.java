package io.fabric.sdk.android.a.g;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses settings JSON.
 */
interface v {
    t a(io.fabric.sdk.android.services.common.Clock clock, JSONObject settingsJson) throws JSONException;
}

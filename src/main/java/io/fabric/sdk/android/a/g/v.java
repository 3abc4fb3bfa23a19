package io.fabric.sdk.android.a.g;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses settings JSON.
 */
interface v {
    t a(io.fabric.sdk.android.a.b.k clock, JSONObject settingsJson) throws JSONException;
}

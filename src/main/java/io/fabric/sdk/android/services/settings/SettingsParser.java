/*
 * Turns settings JSON into SettingsData; the clock supplies the current time for expiry.
 */
package io.fabric.sdk.android.services.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses settings JSON.
 */
interface SettingsParser {
    SettingsData parse(io.fabric.sdk.android.services.common.Clock clock, JSONObject settingsJson) throws JSONException;
}

package io.fabric.sdk.android.services.settings;

import org.json.JSONObject;

/**
 * The settings cache: read() reads it, write(expiresAt, json) writes it.
 */
interface SettingsCache {
    JSONObject read();

    void write(long expiresAtMillis, JSONObject settingsJson);
}

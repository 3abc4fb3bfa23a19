package io.fabric.sdk.android.a.g;

import org.json.JSONObject;

/**
 * The settings cache: a() reads it, a(expiresAt, json) writes it.
 */
interface g {
    JSONObject a();

    void a(long expiresAtMillis, JSONObject settingsJson);
}

package io.fabric.sdk.android.a.g;

import org.json.JSONObject;

/**
 * Fetches the settings JSON for a request; null when it can't.
 */
interface x {
    JSONObject a(w request);
}

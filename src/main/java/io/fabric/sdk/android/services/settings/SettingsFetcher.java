package io.fabric.sdk.android.services.settings;

import org.json.JSONObject;

/**
 * Fetches the settings JSON for a request; null when it can't.
 */
interface SettingsFetcher {
    JSONObject fetch(SettingsRequest request);
}

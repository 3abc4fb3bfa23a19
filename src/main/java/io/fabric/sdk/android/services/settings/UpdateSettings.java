package io.fabric.sdk.android.services.settings;

/**
 * Update-check settings: the URL and the interval in seconds.
 */
public class UpdateSettings {
    public final String url;
    public final int intervalSeconds;

    public UpdateSettings(String url, int intervalSeconds) {
        this.url = url;
        this.intervalSeconds = intervalSeconds;
    }
}

package io.fabric.sdk.android.services.settings;

/**
 * App settings: the app's identifier and status, the app, reports and native reports URLs, whether
 * an update is required, and the icon.
 */
public class AppSettings {
    public final String identifier;
    public final String status;
    public final String url;
    public final String reportsUrl;
    public final String nativeReportsUrl;
    public final boolean updateRequired;
    public final IconSettings icon;

    public AppSettings(String identifier, String status, String url, String reportsUrl, String nativeReportsUrl, boolean updateRequired, IconSettings icon) {
        this.identifier = identifier;
        this.status = status;
        this.url = url;
        this.reportsUrl = reportsUrl;
        this.nativeReportsUrl = nativeReportsUrl;
        this.updateRequired = updateRequired;
        this.icon = icon;
    }
}

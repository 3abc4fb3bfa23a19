package io.fabric.sdk.android.services.settings;

/**
 * The analytics session settings: the events URL, send interval, most bytes of a working file,
 * most waiting files, flags and sampling rate; d is read by no code here.
 */
public class AnalyticsSettings {
    public final String eventsUrl;
    public final int sendIntervalSeconds;
    public final int maxByteSizePerFile;
    public final int d;
    public final int maxFilesToKeep;
    public final boolean analyticsEnabled;
    public final boolean detailedLoggingEnabled;
    public final boolean customEventsEnabled;
    public final boolean predefinedEventsEnabled;
    public final boolean flushOnBackground;
    public final int samplingRate;

    public AnalyticsSettings(String eventsUrl, int sendIntervalSeconds, int maxByteSizePerFile, int d, int maxFilesToKeep, boolean analyticsEnabled, boolean detailedLoggingEnabled, boolean customEventsEnabled, boolean predefinedEventsEnabled, int samplingRate, boolean flushOnBackground) {
        this.eventsUrl = eventsUrl;
        this.sendIntervalSeconds = sendIntervalSeconds;
        this.maxByteSizePerFile = maxByteSizePerFile;
        this.d = d;
        this.maxFilesToKeep = maxFilesToKeep;
        this.analyticsEnabled = analyticsEnabled;
        this.detailedLoggingEnabled = detailedLoggingEnabled;
        this.customEventsEnabled = customEventsEnabled;
        this.predefinedEventsEnabled = predefinedEventsEnabled;
        this.samplingRate = samplingRate;
        this.flushOnBackground = flushOnBackground;
    }
}

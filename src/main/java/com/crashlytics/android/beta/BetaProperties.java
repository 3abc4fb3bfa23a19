/*
 * Holds four strings read from a java.util.Properties source. fromStream loads the properties
 * text, and fromProperties picks four string-table keys into the final fields.
 */
package com.crashlytics.android.beta;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import strings.StringTable;

/**
 * Container for values loaded from the build properties file.
 */
class BetaProperties {

    public final String apiKey;
    public final String buildVersion;
    public final String buildId;
    public final String instanceId;

    BetaProperties(String apiKey, String buildVersion, String buildId, String instanceId) {
        this.apiKey = apiKey;
        this.buildVersion = buildVersion;
        this.buildId = buildId;
        this.instanceId = instanceId;
    }

    public static BetaProperties fromProperties(Properties properties) {
        // getProperty returns null for a missing key, so any field can be null; nothing is
        // validated here.
        String apiKey = properties.getProperty(StringTable.get(3830));
        String buildVersion = properties.getProperty(StringTable.get(3831));
        String buildId = properties.getProperty(StringTable.get(3832));
        String instanceId = properties.getProperty(StringTable.get(3833));
        return new BetaProperties(apiKey, buildVersion, buildId, instanceId);
    }

    public static BetaProperties fromStream(InputStream in) throws IOException {
        Properties properties = new Properties();
        // Properties.load leaves the stream open, so the caller must close it, as
        // BetaKit.loadProperties does in its finally block.
        properties.load(in);
        return fromProperties(properties);
    }
}

package io.fabric.sdk.android;

/**
 * What is known of one kit: its identifier getIdentifier(), version getVersion() and build type
 * getBuildType().
 */
public class KitInfo {
    private final String identifier;
    private final String version;
    private final String buildType;

    public KitInfo(String identifier, String version, String buildType) {
        this.identifier = identifier;
        this.version = version;
        this.buildType = buildType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getVersion() {
        return version;
    }

    public String getBuildType() {
        return buildType;
    }
}

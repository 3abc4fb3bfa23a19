/*
 * Immutable holder for an icon's hash, width and height, which SettingsJsonParser fills from the
 * app section.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Icon settings: hash, width and height.
 */
public class IconSettings {
    public final String hash;
    public final int width;
    public final int height;

    public IconSettings(String hash, int width, int height) {
        this.hash = hash;
        this.width = width;
        this.height = height;
    }
}

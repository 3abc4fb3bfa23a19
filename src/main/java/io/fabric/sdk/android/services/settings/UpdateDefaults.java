package io.fabric.sdk.android.services.settings;

/**
 * The update check URL when the settings give none: none is known, so it is empty.
 */
public class UpdateDefaults {
    public static final String URL = "";
}

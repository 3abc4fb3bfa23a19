package io.fabric.sdk.android.a.g;

/**
 * The update check URL when the settings give none: none is known, so it is empty.
 */
public class u {
    public static final String a = "";
}

/*
 * Keeps one boolean, whether reports are sent without asking, under a single key in the kit's
 * preference store. A key that was never set reads as false.
 */
package com.crashlytics.android.core;

/**
 * The user's "always send" choice for crash reports, kept in the kit's preferences.
 */
class SendPreference {
    private static final String ALWAYS_SEND = "always_send_reports";

    private final io.fabric.sdk.android.services.persistence.PreferenceStore preferences;

    private SendPreference(io.fabric.sdk.android.services.persistence.PreferenceStore preferences) {
        this.preferences = preferences;
    }

    static SendPreference create(io.fabric.sdk.android.services.persistence.PreferenceStore preferences, io.fabric.sdk.android.Kit kit) {
        return new SendPreference(preferences);
    }

    boolean isAlwaysSend() {
        return preferences.get().getBoolean(ALWAYS_SEND, false);
    }

    void setAlwaysSend(boolean alwaysSend) {
        // The edited value goes through the store's save rather than being applied on the editor
        // directly.
        preferences.save(preferences.edit().putBoolean(ALWAYS_SEND, alwaysSend));
    }
}

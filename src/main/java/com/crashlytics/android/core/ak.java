package com.crashlytics.android.core;

/**
 * The user's "always send" choice for crash reports, kept in the kit's preferences.
 */
class ak {
    private static final String ALWAYS_SEND = "always_send_reports";

    private final io.fabric.sdk.android.a.f.c preferences;

    private ak(io.fabric.sdk.android.a.f.c preferences) {
        this.preferences = preferences;
    }

    static ak a(io.fabric.sdk.android.a.f.c preferences, io.fabric.sdk.android.i kit) {
        return new ak(preferences);
    }

    boolean a() {
        return preferences.a().getBoolean(ALWAYS_SEND, false);
    }

    void a(boolean alwaysSend) {
        preferences.a(preferences.b().putBoolean(ALWAYS_SEND, alwaysSend));
    }
}

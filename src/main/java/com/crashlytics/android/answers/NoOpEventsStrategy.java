package com.crashlytics.android.answers;

/**
 * Placeholder strategy. Events are dropped, and rollFileOver() reports false so that nothing
 * appears to have been sent.
 */
class NoOpEventsStrategy implements AnswersEventsHandler {
    @Override
    public void onEvent(SessionEvent.Builder eventBuilder) {
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean rollFileOver() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void onSettingsLoaded(io.fabric.sdk.android.services.settings.AnalyticsSettings settingsData, String protocolAndHostOverride) {
    }

    @Override
    public void cancelTimedRollOver() {
    }
}

/*
 * The contract for an Answers event handler: it is started, it receives event builders, and it
 * takes analytics settings.
 */
package com.crashlytics.android.answers;

interface AnswersEventsHandler extends io.fabric.sdk.android.services.events.EventsStrategy {
   void start();

   void onEvent(SessionEvent.Builder eventBuilder);

   void onSettingsLoaded(io.fabric.sdk.android.services.settings.AnalyticsSettings sessionSettingsData, String protocolAndHostOverride);
}

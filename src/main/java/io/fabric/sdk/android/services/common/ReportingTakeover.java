package io.fabric.sdk.android.services.common;

import android.content.Context;

/**
 * isTakenOver(Context): whether another owner has taken over the app's crash and analytics
 * reporting. The analytics kit then drops the app's events (Answers.onPreExecute), and the crash
 * kit logs its crash events whatever the settings say (CrashlyticsCore.initialize). No such owner
 * is known here: false.
 */
public class ReportingTakeover {
    public boolean isTakenOver(Context context) {
        return false;
    }
}

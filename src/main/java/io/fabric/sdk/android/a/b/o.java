package io.fabric.sdk.android.a.b;

import android.content.Context;

/**
 * b(Context): whether another owner has taken over the app's crash and analytics reporting. The
 * analytics kit then drops the app's events (Answers.g_), and the crash kit logs its crash events
 * whatever the settings say (CrashlyticsCore.initialize). No such owner is known here: false.
 */
public class o {
    public boolean b(Context context) {
        return false;
    }
}

package io.fabric.sdk.android.a.b;

import android.content.Context;

/**
 * The app's API key: its manifest meta-data API_KEY, or null when it has none.
 */
public class g {
    static final String API_KEY = "api_key";

    public String a(Context context) {
        return i.b(context, API_KEY);
    }
}

package io.fabric.sdk.android.services.common;

import android.content.Context;

/**
 * The app's API key: its manifest meta-data API_KEY, or null when it has none.
 */
public class ApiKey {
    static final String API_KEY = "api_key";

    public String getValue(Context context) {
        return CommonUtils.getMetaDataString(context, API_KEY);
    }
}

package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.client;

import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushResponseListener;

import org.json.JSONObject;

/**
 * One request to the push server: headers, a JSON payload and a listener for its result.
 */
public interface PushHttpClient {
	void setExtras(JSONObject extras);

	void setCallback(PushResponseListener listener);

	void addHeader(String key, String value);

	void execute();
}

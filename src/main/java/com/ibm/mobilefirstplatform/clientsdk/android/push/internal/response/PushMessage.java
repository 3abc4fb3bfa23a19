package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response;

import org.json.JSONObject;

/**
 * The status code can only be set through this interface; reading it needs PushMessageImpl.
 */
public interface PushMessage {
	void setStatusCode(int statusCode);
	
	String getBodyText();
	void setBodyText(String bodyText);
	
	void setExtras(JSONObject extras);
	JSONObject getExtras();

	void setMessage(String message);

	String toString();
}

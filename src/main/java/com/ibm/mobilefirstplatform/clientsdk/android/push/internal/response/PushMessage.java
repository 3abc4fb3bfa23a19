package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response;

import org.json.JSONObject;

/**
 * Importance can only be set through this interface; reading it needs PushMessageImpl.
 */
public interface PushMessage {
	void setImportance(int importance);
	
	String getTitle();
	void setTitle(String title);
	
	void setExtras(JSONObject extras);
	JSONObject getExtras();

	void setMessage(String message);

	String toString();
}

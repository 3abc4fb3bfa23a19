package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response;

/**
 * Gets the result of a push-server request. On failure the last two arguments may be null.
 */
public interface PushResponseListener {
	void onSuccess(PushMessage message);

	void onFailure(PushMessage message, Throwable cause, Object details);
}

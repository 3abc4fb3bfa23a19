/*
 * Mutable holder for one HTTP outcome. PushClient fills the status, body text and JSON extras,
 * plus the error message on failure, and passes it to the listener. getStatusCode and getMessage
 * exist only on this class, and toString joins the status, body and message.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import yxoteagt.B;

public class PushMessageImpl implements PushMessage {
	/**
	 * Stays 0 until set, and toString prints it even when nothing else was set.
	 */
	private int statusCode;
	private String bodyText;
	private Map<String, String> attributes = new HashMap<String, String>();
	private JSONObject extras;
	private String message;
	
	public int getStatusCode() {
		return statusCode;
	}
	@Override
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String getBodyText() {
		return this.bodyText;
	}

	@Override
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}
	
	@Override
	public JSONObject getExtras() {
		return extras;
	}
	@Override
	public void setExtras(JSONObject extras) {
		this.extras = extras;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
	/**
	 * extras are not included. A null body text or message is appended as "null". If building throws,
	 * only the status code and the exception text are returned.
	 */
	@Override
	public String toString() {
		try {
			StringBuilder builder = new StringBuilder()
				.append(B.a(1884))
				.append(getStatusCode())
				.append(B.a(1885))
				.append(getBodyText())
				.append(B.a(1886))
				.append(getMessage());

			return builder.toString();
		}
		catch (RuntimeException e) {
			return B.a(1887)+getStatusCode()+B.a(1888)+e.getLocalizedMessage();
		}
	}

}

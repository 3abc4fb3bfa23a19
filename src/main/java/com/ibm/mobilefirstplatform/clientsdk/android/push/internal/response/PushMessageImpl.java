package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import yxoteagt.B;

public class PushMessageImpl implements PushMessage {
	private int importance;
	private String title;
	private Map<String, String> attributes = new HashMap<String, String>();
	private JSONObject extras;
	private String message;
	
	public int getImportance() {
		return importance;
	}
	@Override
	public void setImportance(int importance) {
		this.importance = importance;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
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
	 * extras are not included. A null title or message is appended as "null". If building throws,
	 * only importance and the exception text are returned.
	 */
	@Override
	public String toString() {
		try {
			StringBuilder builder = new StringBuilder()
				.append(B.a(1884))
				.append(getImportance())
				.append(B.a(1885))
				.append(getTitle())
				.append(B.a(1886))
				.append(getMessage());

			return builder.toString();
		}
		catch (RuntimeException e) {
			return B.a(1887)+getImportance()+B.a(1888)+e.getLocalizedMessage();
		}
	}

}

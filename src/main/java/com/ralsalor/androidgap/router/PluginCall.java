/*
 * Holds one immutable call: a non-null action name, its JSON arguments and an optional callback id
 * that CallRouter compares with subscription tags.
 */
package com.ralsalor.androidgap.router;

import org.json.JSONObject;

import yxoteagt.B;

public class PluginCall {
	private final String action;
	private final JSONObject args;
	private final String callbackId;

	public PluginCall(String action, JSONObject args, String callbackId) {
		if (action == null) throw new RuntimeException(B.a(1747));
		this.action = action;
		this.args = args;
		this.callbackId = callbackId;
	}

	String getAction() {
		return action;
	}

	JSONObject getArgs() {
		return args;
	}

	String getCallbackId() {
		return callbackId;
	}

}

package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import java.util.List;

/**
 * A named notification category and the action buttons that a notification of it shows.
 */
public class PushCategory {
	private final String name;
	private final List<PushAction> actions;

	public PushCategory(String name, List<PushAction> actions) {
		this.name = name;
		this.actions = actions;
	}

	public String getName() {
		return name;
	}

	public List<PushAction> getActions() {
		return actions;
	}
}

package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import java.util.List;

/**
 * The push settings that notifications are built with: the categories of action buttons.
 */
public class PushConfiguration {
	private final List<PushCategory> categories;

	public PushConfiguration(List<PushCategory> categories) {
		this.categories = categories;
	}

	public List<PushCategory> getCategories() {
		return categories;
	}
}

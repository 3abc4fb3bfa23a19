package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

/**
 * One action button of a notification category: its intent action, icon and caption.
 */
public class PushAction {
	private final String id;
	private final String title;
	private final String iconName;

	public PushAction(String id, String title, String iconName) {
		this.id = id;
		this.title = title;
		this.iconName = iconName;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIconName() {
		return iconName;
	}
}

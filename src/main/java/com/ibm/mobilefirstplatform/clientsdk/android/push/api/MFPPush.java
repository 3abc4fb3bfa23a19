package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push entry: its settings, and the notification that the user opened, which it hands
 * to the app's launcher activity.
 */
public class MFPPush {
	private static final MFPPush instance = new MFPPush();

	private PushConfiguration configuration;
	private Intent openedIntent;

	public static MFPPush getInstance() {
		return instance;
	}

	/** The push settings, or null while the app has set none. */
	public PushConfiguration getConfiguration(Context context) {
		return configuration;
	}

	/** Keeps the opened notification's intent: its action (the tapped button's id) and extras. */
	public void processIntent(Intent intent) {
		openedIntent = new Intent(intent);
	}

	/** Opens the app at its launcher activity with the opened notification's action and extras. */
	public static void onNotificationOpened(Activity activity) {
		Intent opened = instance.openedIntent;
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (opened != null && launch != null) {
			activity.startActivity(launch.setAction(opened.getAction()).putExtras(opened));
		}
	}
}

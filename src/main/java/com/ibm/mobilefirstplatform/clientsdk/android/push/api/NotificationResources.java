package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Looks up the app's resources that a notification names: its sound and its action icons.
 */
public class NotificationResources {

	/** The app's raw resource of that name as a URI, or null when there is none. */
	public static Uri getSoundUri(Context context, String sound) {
		int id = sound == null ? 0 : getIdentifier(context, "raw", sound);
		return id == 0 ? null
				: Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id);
	}

	/** The id of the app's resource of that type and name, or 0 when there is none. */
	public static int getIdentifier(Context context, String resourceType, String name) {
		return name == null ? 0 : context.getResources().getIdentifier(name, resourceType, context.getPackageName());
	}
}

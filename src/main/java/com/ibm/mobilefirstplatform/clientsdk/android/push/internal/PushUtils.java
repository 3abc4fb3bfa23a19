package com.ibm.mobilefirstplatform.clientsdk.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Helpers of the push service: the app's intent prefix, stored values and resource ids.
 */
public class PushUtils {

	/** Push intents' actions start with the app's package name. */
	public static String getIntentPrefix(Context context) {
		return context.getPackageName();
	}

	public static void storeString(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static void storeInt(SharedPreferences prefs, String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void removeKey(SharedPreferences prefs, String key) {
		prefs.edit().remove(key).commit();
	}

	/** The id of the app's resource of that type and name; throws when there is none. */
	public static int getResourceId(Context context, String resourceType, String name) {
		int id = context.getResources().getIdentifier(name, resourceType, context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException(resourceType + "/" + name);
		}
		return id;
	}
}

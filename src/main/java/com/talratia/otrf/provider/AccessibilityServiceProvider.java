package com.talratia.otrf.provider;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import com.talratia.otrf.codec.LazyStrings;
import com.talratia.otrf.device.Logger;

import strings.StringTable;

/**
 * This class provides a discovery service for accessing and retrieving accessibility services.
 */

final class AccessibilityServiceProvider extends ValueProvider {
	private static ThreadLocal<String> lastName = new ThreadLocal<String>();
	private static ThreadLocal<Object> lastService = new ThreadLocal<Object>();
	public AccessibilityServiceProvider(Context context) {
		super(context);
	}

	// Returns the enabled accessibility service at the index given by name. The last result is
	// kept per thread and returned again when the same index is requested.
	@Override
	public final synchronized Object fetchTarget(String name) {
		// The name is a decimal index into the enabled services list. A null name throws
		// NullPointerException.
		if (name.equals(lastName.get())) {
			return lastService.get();
		}
		AccessibilityServiceInfo infoResult = null;
		// Below API level 14 the result is null and nothing is cached.
		if (Build.VERSION.SDK_INT >= 14) {
			AccessibilityManager svc = (AccessibilityManager) context.getSystemService(StringTable.get(725));
			if (svc != null) {
				try {
					// The list covers services of every feedback type.
					infoResult = svc.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).get(Integer.parseInt(name));
					lastName.set(name);
					lastService.set(infoResult);
				} catch (IndexOutOfBoundsException e) {
					// An out-of-range index is logged and returns null, and the cached name is
					// replaced so the index is retried next time.
					Logger.log(String.format(LazyStrings.AccessibilityErrorFormat.get(), name, e.getMessage()));
					lastName.set(StringTable.get(726));
				}
			}
		}
		return infoResult; 
	}
}

/*
 * Fetches a package's PackageInfo with its activities, gids, configurations, instrumentation,
 * permissions, providers, receivers, services and signatures, keeping the last package name and
 * result per thread. If the full request fails with anything but an unknown name,
 * fetchWithComponents repeats it as two smaller requests and merges them. A failed lookup replaces
 * the cached name with a value from the string table, so the next request for that package misses
 * the cache and asks the package manager again.
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talratia.otrf.codec.LazyStrings;
import com.talratia.otrf.device.Logger;

import strings.StringTable;

/**
 * This class provides a discovery service for accessing and retrieving PackageInfo objects.
 */

final class PackageInfoProvider extends ValueProvider {
	private static ThreadLocal<String> lastPackage = new ThreadLocal<String>();
	private static ThreadLocal<Object> lastInfo = new ThreadLocal<Object>();
	public PackageInfoProvider(Context context) {
		super(context);
	}

	// Returns the PackageInfo of the named package. The last result is kept per thread and
	// returned again when the same package is requested.
	@Override
	public final synchronized Object fetchTarget(String param) {
		// A hit returns whatever this thread stored last for the same name, without a new request.
		if (param.equals(lastPackage.get())) {
			return lastInfo.get();
		}
		Object result = null;
		PackageManager pm = context.getPackageManager();
		try {
			result = pm.getPackageInfo(param, 
					PackageManager.GET_ACTIVITIES | PackageManager.GET_GIDS | PackageManager.GET_CONFIGURATIONS | PackageManager.GET_INSTRUMENTATION |
					PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES |
					PackageManager.GET_SIGNATURES);
			lastPackage.set(param);
			lastInfo.set(result);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(String.format(LazyStrings.PackageErrorFormat.get(), param, e.getMessage()));
			// Only the cache key changes here, and the stored info stays in place.
			lastPackage.set(StringTable.get(716));
		} catch (Exception e) {
			Logger.log(String.format(LazyStrings.PackageErrorFormat.get(), param, e.getMessage()));
			Logger.log(LazyStrings.FallbackMessage.get());
			result = fetchWithComponents(param);
		}
		return result;
	}

	// Fetches the package info in two smaller requests and merges the component lists.
	private Object fetchWithComponents(String param) {
		Object result = null;
		try {
			PackageManager pm = context.getPackageManager();
			// The two requests together ask for the same flags as the full request: this one
			// covers activities, gids, configurations and permissions.
			result = pm.getPackageInfo(param, PackageManager.GET_ACTIVITIES | PackageManager.GET_GIDS | PackageManager.GET_CONFIGURATIONS
						| PackageManager.GET_PERMISSIONS);
			PackageInfo add = pm.getPackageInfo(param, PackageManager.GET_INSTRUMENTATION
						| PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
						| PackageManager.GET_SIGNATURES);

			// The first result keeps its own activities, gids, configurations and permissions,
			// while the other five arrays are copied over from the second result.
			PackageInfo base = (PackageInfo) result;
			base.instrumentation = add.instrumentation;
			base.providers = add.providers;
			base.receivers = add.receivers;
			base.services = add.services;
			base.signatures = add.signatures;
			lastPackage.set(param);
			lastInfo.set(result);
		} catch (Exception e) {
			Logger.log(String.format(LazyStrings.PackageErrorFormat.get(), param, e.getMessage()));
			lastPackage.set(StringTable.get(715));
			result = null;
		}
		return result;
	}
}

package com.talratia.otrf.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

import strings.StringTable;

/**
 * This class provides a discovery service for retrieving the telephony service.
 */

final class TelephonyProvider extends ValueProvider {
	public TelephonyProvider(Context context) {
		super(context);
	}
	
	@Override
	public final synchronized Object fetchTarget(String param) {
		// The service is looked up on every call. param is ignored.
		return (TelephonyManager) context.getSystemService(StringTable.get(4244));
	}
}

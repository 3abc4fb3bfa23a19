/*
 * Carries the outcome of initialization: a status code, a message and a map of extras. The status
 * codes and the extra key are static fields filled by the static initializer, so their values are
 * set only at class load.
 */
package com.ralsalor.androidgap.bootstrap;

import java.util.HashMap;
import java.util.Map;

import yxoteagt.B;

public class InstallResult {
	public static int STATUS_READY;
	public static int STATUS_FAILED;
	public static int STATUS_NOT_READY;
	public static int STATUS_DOWNLOADING;
	public static int STATUS_LOW_STORAGE;
	
	public static String EXTRA_REQUIRED_BYTES;

	private int status;
	private String message;
	private Map<String, Object> extras;

	// Assigns the static field values
	static {
		B.a(InstallResult.class, 106);
	}

	public InstallResult(int status, String message){
		this(status, message, null);
	}
	
	/**
	 * A null map is replaced by an empty HashMap, so the stored extras are never null.
	 */
	public InstallResult(int status, String message, Map<String, Object> extras) {
		this.status = status;
		this.message = message;
		if (null == extras)
			this.extras = new HashMap<String, Object>();
		else
			this.extras = extras;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

}

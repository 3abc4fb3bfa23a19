/*
 * Declares the natives TasApi2 calls, overloaded on a few one-letter names so that the parameter
 * types alone pick the native function. Object handles travel as long pointers, with 0 standing
 * for null, and out-values travel through arrays that native code fills. The JVM looks each
 * declaration up by class, name and parameter types. Renaming one, changing a parameter type or
 * moving the class changes which native function is bound.
 */
package com.talratia.tas;

public final class t
{
	/**
	 * Called by TasApi2.getLastError.
	 */
	public static final native int c();
	/**
	 * Called by TasApi2.queryIntValue.
	 */
	public static final native int c(int flag);
	/**
	 * Called by TasApi2.clearObject.
	 */
	public static final native int c(long obj);
	public static final native int c(long obj, TAS_DRA_ITEM_INFO info);
	public static final native int c(long obj, TAS_RA_RISK_ASSESSMENT ra);
	public static final native int c(long obj, TAS_VERSION_INFO info);
	public static final native void c(long obj, TAS_DRA_ITEM_INFO info, int value);
	public static final native void c(long obj, TAS_VERSION_INFO info, int value);

	public static final native long d(int index);
	public static final native void d(long obj);

	/**
	 * Called by TasApi2.getStatusCount.
	 */
	public static final native int f();
	public static final native int f(long obj, TAS_BEHAVE_SCORE behavObj);
	public static final native int f(long obj, TAS_DRA_ITEM_INFO info);
	public static final native int f(long obj, TAS_RA_RISK_ASSESSMENT ra);
	private static native int f(long obj, TAS_STATUS_INFO status);
	public static final native int f(long obj, TAS_VERSION_INFO info);
	/**
	 * Called by TasApi2.removeString.
	 */
	public static final native int f(long obj, String str);
	/**
	 * Called by TasApi2.setActivityValue.
	 */
	public static final native int f(long obj, String key, String value);
	/**
	 * Called by TasApi2.readBytes. It is distinct from o with the same parameters, which
	 * readObjectString reaches.
	 */
	public static final native int f(long obj, byte[] data, long[] dataSize);
	/**
	 * Called by TasApi2.removeConfig.
	 */
	public static final native int f(String str);
	/**
	 * Called by TasApi2.readNullTerminatedString. o with the same parameters serves readString
	 * instead.
	 */
	public static final native int f(byte[] data, long[] dataSize);
	/**
	 * Called by TasApi2.getActivityData.
	 */
	public static final native int f(long[] outHandle);
	/**
	 * Called by TasApi2.removeRefString.
	 */
	public static final native int f(long[] values, String str);
	public static final native long f(int index);
	public static final native void f(long obj);
	public static final native void f(long obj, TAS_BEHAVE_SCORE behavObj, int value);
	public static final native void f(long obj, TAS_DRA_ITEM_INFO info, int value);
	public static final native void f(long obj, TAS_DRA_ITEM_INFO info, String str);
	public static final native void f(long obj, TAS_RA_RISK_ASSESSMENT ra, int value);
	public static final native void f(long obj, TAS_RA_RISK_ASSESSMENT ra, String str);
	private static native void f(long obj, TAS_STATUS_INFO status, int value);
	public static final native void f(long obj, TAS_VERSION_INFO info, int value);

	/**
	 * Called by TasApi2.initialize.
	 */
	public static final native int h();
	/**
	 * Called by TasApi2.queryFlag.
	 */
	public static final native int h(int flag);
	public static final native int h(long obj, TAS_DRA_ITEM_INFO info);
	public static final native int h(long obj, TAS_VERSION_INFO info);
	public static final native String h(long obj, TAS_RA_RISK_ASSESSMENT ra);
	public static final native void h(long obj);
	public static final native void h(long obj, TAS_VERSION_INFO info, int value);

	/**
	 * Called by TasApi2.getStatus.
	 */
	public static final native int o();
	/**
	 * Called by TasApi2.getItemInfoByIndex, with the index as the int.
	 */
	public static final native int o(long obj, int key, long infoObj, TAS_DRA_ITEM_INFO info);
	public static final native int o(long obj, TAS_BEHAVE_SCORE behavObj);
	public static final native int o(long obj, TAS_STATUS_INFO status);
	public static final native int o(long obj, TAS_VERSION_INFO info);
	/**
	 * Called by TasApi2.setString.
	 */
	public static final native int o(long obj, String str);
	/**
	 * Called by TasApi2.queryIndexedBytes for both calls of readIndexedString.
	 */
	public static final native int o(long obj, String str, int index, byte[] data, long[] dataSize);
	/**
	 * Called by TasApi2.getObjectByKey, whose result array receives the object reference.
	 */
	public static final native int o(long obj, String str, int flags, long[] result);
	/**
	 * Called by TasApi2.setActivityFlag.
	 */
	public static final native int o(long obj, String key, long activity, int flag);
	/**
	 * Called by TasApi2.assessRisk.
	 */
	public static final native int o(long obj, String action, long activity, long assessmentObj, TAS_RA_RISK_ASSESSMENT result, int flags);
	/**
	 * Called by TasApi2.getItemInfo, with the item name as the String.
	 */
	public static final native int o(long obj, String str, long info, TAS_DRA_ITEM_INFO itemInfo);
	/**
	 * Called by TasApi2.setStringPair.
	 */
	public static final native int o(long obj, String name, String value);
	/**
	 * Called by TasApi2.queryNamedBytes for both calls of readNamedString.
	 */
	public static final native int o(long obj, String str, byte[] data, long[] dataSize);
	/**
	 * Called by TasApi2.getIntByKey.
	 */
	public static final native int o(long obj, String str, int[] result);
	/**
	 * Called by TasApi2.queryBytes for readObjectString.
	 */
	public static final native int o(long obj, byte[] data, long[] dataSize);
	/**
	 * Called by TasApi2.getIntValue.
	 */
	public static final native int o(long obj, int[] value);
	/**
	 * Called by TasApi2.setConfig.
	 */
	public static final native int o(String str);
	/**
	 * Called by TasApi2.getIntFromBuffer.
	 */
	public static final native int o(byte[] data, long size, String str, int[] result);
	/**
	 * Called by TasApi2.readString.
	 */
	public static final native int o(byte[] data, long[] dataSize);
	/**
	 * Called by TasApi2.queryObjectRef.
	 */
	public static final native int o(long[] outHandle);
	/**
	 * Called by TasApi2.setObjectRefString.
	 */
	public static final native int o(long[] outHandle, String str);
	public static final native long o(int index);
	public static final native String o(long obj, TAS_DRA_ITEM_INFO info);
	public static final native String o(long obj, TAS_RA_RISK_ASSESSMENT ra);
	public static final native void o(long obj);
	public static final native void o(long obj, TAS_BEHAVE_SCORE behavObj, int value);
	public static final native void o(long obj, TAS_BEHAVE_SCORE behavObj, String name);
	public static final native void o(long obj, TAS_DRA_ITEM_INFO info, int value);
	public static final native void o(long obj, TAS_DRA_ITEM_INFO info, long handle);
	public static final native void o(long obj, TAS_DRA_ITEM_INFO info, String str);
	public static final native void o(long obj, TAS_RA_RISK_ASSESSMENT ra, int value);
	public static final native void o(long obj, TAS_RA_RISK_ASSESSMENT ra, String str);
	private static native void o(long obj, TAS_STATUS_INFO status, int value);
	public static final native void o(long obj, TAS_VERSION_INFO info, int value);

	private static native void q(long obj);

	/**
	 * Called by TasApi2.getCount.
	 */
	public static final native int w();
	/**
	 * Called by TasApi2.resetObject.
	 */
	public static final native int w(long obj);
	/**
	 * Called by TasApi2.setBehaveScore.
	 */
	public static final native int w(long obj, TAS_BEHAVE_SCORE behavObj, int value);
	public static final native int w(long obj, TAS_DRA_ITEM_INFO info);
	private static native int w(long obj, TAS_STATUS_INFO status);
	public static final native int w(long obj, TAS_VERSION_INFO info);
	public static final native long w(int index);
	public static final native String w(long obj, TAS_BEHAVE_SCORE behavObj);
	public static final native String w(long obj, TAS_RA_RISK_ASSESSMENT ra);
	public static final native void w(long obj, TAS_DRA_ITEM_INFO info, int value);
	public static final native void w(long obj, TAS_RA_RISK_ASSESSMENT ra, String str);
	public static final native void w(long obj, TAS_VERSION_INFO info, int value);

	/**
	 * Called by TasApi2.resetActivityData.
	 */
	public static final native int x(long obj);
	/**
	 * Called by TasApi2.getVersionInfo.
	 */
	public static final native int x(long obj, TAS_VERSION_INFO info);
	public static final native long x(int index);
	public static final native long x(long obj, TAS_DRA_ITEM_INFO info);

	/**
	 * Called by TasApi2.clearFlag.
	 */
	public static final native int y(int flag);
	/**
	 * Called by TasApi2.releaseObject.
	 */
	public static final native int y(long obj);
	public static final native int y(long obj, TAS_VERSION_INFO info);
	public static final native String y(long obj, TAS_DRA_ITEM_INFO info);
	public static final native void y(long obj, TAS_VERSION_INFO info, int value);
}

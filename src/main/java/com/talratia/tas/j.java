/*
 * Native declarations behind tasWired. Its start and stop path uses o(), session resets use
 * o(String), user ids use f(String), PUIDs use w(String), and status reads use w(long,
 * TAS_STATUS_INFO).
 */
package com.talratia.tas;

public final class j
{
	public static final native int f(long ptr, TAS_STATUS_INFO status);

	public static final native int f(String userId);

	public static final native void f(long ptr, TAS_STATUS_INFO status, int value);

	public static final native int o();

	public static final native int o(long ptr, TAS_STATUS_INFO status);

	public static final native int o(String session);

	public static final native long o(int value);

	public static final native void o(long ptr);

	public static final native void o(long ptr, TAS_STATUS_INFO status, int value);

	public static final native int w(long ptr, TAS_STATUS_INFO status);

	public static final native int w(String puid);
}

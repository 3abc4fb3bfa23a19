/*
 * Each overload takes a raw pointer first and, where a wrapper is involved, the wrapper object
 * right after it. TasHandle uses o(), o(long) and the (long, TasHandle) forms, and
 * TasContextHandle uses w(), w(long) and the two TasContextHandle forms. TasRequestHelper uses the
 * two-long o and the eight-argument o.
 */
package com.talratia.tas;

/**
 * Native bindings for TasHandle, TasContextHandle, TasParam and TasRequestHelper. Handles from
 * o() must be freed with o(long), and handles from w() with w(long).
 */
public final class v
{
	public static final native String c(long handlePtr, TasHandle handle);
	public static final native void c(long handlePtr, TasHandle handle, String value);
	public static final native long f();
	public static final native long f(long paramPtr, TasParam param);
	public static final native String f(long handlePtr, TasHandle handle);
	public static final native void f(long paramPtr);
	public static final native void f(long handlePtr, TasHandle handle, String value);
	public static final native String h(long handlePtr, TasHandle handle);
	/**
	 * Called by TasRequestHelper.bindSessionObject with the logger pointer and an object pointer,
	 * either of which may be 0.
	 */
	public static final native int o(long loggerPtr, long objectPtr);
	public static final native int o(long paramPtr, TasParam param);
	public static final native int o(long handlePtr, TasHandle handle);

	private static native int o(long reqPtr, TasHandle request, long contextPtr, TasContextHandle context, int puid, int size);
	private static native int o(long reqPtr, TasHandle request, long contextPtr, TasContextHandle context, int puid, long paramPtr, int size);

	/**
	 * Called by TasRequestHelper.processRequest. A null request or context arrives as pointer 0
	 * together with a null object.
	 */
	public static final native int o(long reqPtr, TasHandle request, long contextPtr, TasContextHandle context, int flags, TasParam[] list, int size, int timeoutMS);
	public static final native long o();
	/**
	 * TasContextHandle's getter, paired with the setter that takes a TasContextHandle and a
	 * String.
	 */
	public static final native String o(long contextPtr, TasContextHandle context);
	public static final native void o(long handlePtr);
	public static final native void o(long paramPtr, TasParam param, int value);
	public static final native void o(long paramPtr, TasParam param, long valuePtr);
	public static final native void o(long handlePtr, TasHandle handle, int value);
	public static final native void o(long handlePtr, TasHandle handle, String value);
	public static final native void o(long contextPtr, TasContextHandle context, String value);
	public static final native long w();
	public static final native String w(long handlePtr, TasHandle handle);
	public static final native void w(long contextPtr);
	public static final native void w(long handlePtr, TasHandle handle, String value);
}

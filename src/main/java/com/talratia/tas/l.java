/*
 * Declares natives whose signatures mirror those in v, with the pointer first. Only the public one
 * can be called from outside.
 */
package com.talratia.tas;

/**
 * Native bindings that take a native pointer first. Only the seven-argument o, the start, is
 * accessible outside this class.
 */
public final class l
{
	private static native String c(long eventPtr, TasHandle element);
	private static native void c(long eventPtr, TasHandle element, String value);
	private static native long f();
	private static native long f(long eventPtr, TasParam param);
	private static native String f(long eventPtr, TasHandle element);
	private static native void f(long eventPtr);
	private static native void f(long eventPtr, TasHandle element, String value);
	private static native String h(long eventPtr, TasHandle element);
	private static native int o(long eventPtr, TasParam param);
	private static native int o(long eventPtr, TasHandle element);

	/**
	 * Unlike the eight-argument o in v, this takes no context pointer or object, and it adds a
	 * String between paramCount and the timeout. The handle pointer and its TasHandle come as a
	 * pair.
	 */
	public static final native int o(long handlePtr, TasHandle handle, int flags, TasParam[] params, int paramCount,
			String dir, int timeoutMS);

	private static native long o();
	private static native void o(long eventPtr);
	private static native void o(long eventPtr, TasParam param, int value);
	private static native void o(long eventPtr, TasParam param, long paramPtr);
	private static native void o(long eventPtr, TasHandle element, int value);
	private static native void o(long eventPtr, TasHandle element, String value);
	private static native String w(long eventPtr, TasHandle element);
	private static native void w(long eventPtr, TasHandle element, String value);
}

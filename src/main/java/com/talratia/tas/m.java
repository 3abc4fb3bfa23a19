/*
 * Declares one package-private native that takes an object and a boolean.
 */
package com.talratia.tas;

public final class m
{
	static native int o(Object target, boolean flag);

}

/*
 * Reports support only when the native f() returns the expected constant; a missing native binding
 * counts as unsupported.
 */
package com.talratia.tas;

public final class TasSupportCheck {

    private final static long TAS_LIBRARY_AVAILABLE = 89813;

    public static boolean isSupported() {
        final long actual;
        try {
        	actual = f();
        }
        catch (final UnsatisfiedLinkError e) {
        	return false;
        }
        return (actual == TAS_LIBRARY_AVAILABLE);
    }

    private static native long f();

}

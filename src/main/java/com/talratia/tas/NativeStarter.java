/*
 * Passes a start request to l.o, giving it the native handle read from the TasHandle along with
 * the handle object and the other arguments unchanged.
 */
package com.talratia.tas;

final class NativeStarter {
    public static int start(TasHandle cinfoParams, int flags, TasParam[] params, int paramCount, String dir, int timeoutMS) {
        return l.o(TasHandle.getHandle(cinfoParams), cinfoParams, flags, params, paramCount, dir, timeoutMS);
    }
}

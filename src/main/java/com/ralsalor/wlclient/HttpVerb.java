package com.ralsalor.wlclient;

public enum HttpVerb {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH;

    /** The verb of a method name in any case, or null for an unknown one. */
    public static HttpVerb fromString(String method) {
        for (HttpVerb verb : values()) {
            if (verb.name().equalsIgnoreCase(method)) {
                return verb;
            }
        }
        return null;
    }
}

package com.talratia.otrf.errors;

/** A resource table or value that can't be decoded or resolved. */
public class ResourceException extends Exception {
    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.ralsalor.androidgap;

import java.util.Map;

/** A failed bootstrap step, with the InstallResult status and extras that report it. */
public class BootstrapException extends RuntimeException {
    private final int status;
    private final Map<String, Object> extras;

    public BootstrapException(int status, String message, Map<String, Object> extras) {
        super(message);
        this.status = status;
        this.extras = extras;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}

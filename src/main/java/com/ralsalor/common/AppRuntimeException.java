/*
 * Unchecked exception that carries a message and the failure that caused it.
 */
package com.ralsalor.common;

public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

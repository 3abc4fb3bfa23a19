/*
 * Kinds of request failure, each with a fixed English description for messages.
 */
package com.ralsalor.wlclient.core;

public enum ErrorType {
    APPLICATION_DISABLED("The application is disabled on the server"),
    APPLICATION_NOT_REGISTERED("The application is not registered"),
    AUTHORIZATION_FAILURE("Authorization failed"),
    CHALLENGE_HANDLING_CANCELED("Challenge handling was canceled"),
    LOGIN_ALREADY_IN_PROCESS("A login is already in process"),
    LOGOUT_ALREADY_IN_PROCESS("A logout is already in process"),
    /**
     * RequestExecutor picks this for a socket timeout, and UNEXPECTED_ERROR for its other I/O,
     * build and parsing failures.
     */
    REQUEST_TIMEOUT("The request timed out"),
    SERVER_ERROR("The server returned an error"),
    UNEXPECTED_ERROR("Unexpected error");

    private final String description;

    ErrorType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Turns an HTTP response into an error with a code, a message and a type. From a raw or wrapped
 * response, parseBody reads code and message from a JSON body, falls back to a nested errors
 * object, and finally to the numeric status code and status message; the type is always
 * SERVER_ERROR there unless set later. The third constructor skips parsing and takes code and
 * message from an ErrorType, then overrides the message with the caller's. getMessage returns the
 * code when no message exists, and toString appends both to the superclass text.
 */
package com.ralsalor.wlclient.core;

import java.util.Iterator;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.util.AppUtils;

import strings.StringTable;

public class ErrorResponse extends HttpResponse {
    private final static ClientSettings LOG = ClientSettings.getInstance(StringTable.get(6706));
    /**
     * Package-private; set by parseBody or setErrorType, then read through the getters.
     */
    String errorCode;
    ErrorType errorType;
    String message;

    public ErrorResponse(Response rawResponse) {

        super(rawResponse);
        parseBody();
        ClientSettings.trace(String.format(StringTable.get(6710), errorCode, message));
    }

    public ErrorResponse(HttpResponse response) {

        super(response);
        parseBody();
        ClientSettings.trace(String.format(StringTable.get(6709), errorCode, message));
    }

    /**
     * Creates an ErrorResponse from an error type and a message.
     * See {@link ErrorType} for details
     */
    public ErrorResponse(ErrorType errorType, String message, KeyValues options) {

        // Status code -1, which no HTTP reply carries, marks an error raised on the client side.
        super(-1, StringTable.get(6707),
            options);

        setErrorType(errorType);
        // Replaces the type's description even with null; getMessage then falls back to the type
        // name.
        setMessage(message);
        ClientSettings.trace(String.format(StringTable.get(6708), errorCode, message));
    }

    /**
     * Get the error code. For errors created from an {@link ErrorType} it is the name of that type.
     */
    public String getErrorCode() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6726));
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6727));
        return errorCode;
    }

    /**
     * Get the errorType, if the error occured on the server it will return {@link ErrorType#SERVER_ERROR} constant
     */
    public ErrorType getErrorType() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6728));
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6729));
        return errorType;
    }

    /**
     * Sets the error type, using its name as the error code and its description as the message.
     */

    void setErrorType(ErrorType type) {
        this.errorType = type;

        // type must not be null, because name() is called on it.
        this.errorCode = errorType.name();
        this.message = errorType.getDescription();
    }

    /**
     * Get the error message.
     */
    public String getMessage() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6730));
        // When only the code is known, the code doubles as the message.
        if (message == null && errorCode != null) {
            ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6731));
            return errorCode;
        }

        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6732));
        return message;
    }

    void setMessage(String msg) {
        this.message = msg;
    }

    private void parseBody() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6711));
        // Every error built from a reply gets SERVER_ERROR, even when the body cannot be parsed.
        errorType = ErrorType.SERVER_ERROR;
        if (getBodyText() != null && getBodyText().length() > 0) {
            try {
                String jsonText = getBodyText();
                // The body is only reparsed when the superclass already holds JSON and the text
                // contains a JSON object; otherwise only the fallbacks below apply.
                if ((getJson() != null) && (AppUtils.containsJsonObject(jsonText))) {
                    setJson(AppUtils.parseJsonObject(getBodyText()));

                    if (getJson().has(StringTable.get(6712))) {
                        errorCode = getJson().getString(StringTable.get(6713));
                    }

                    if (getJson().has(StringTable.get(6714))) {
                        message = getJson().getString(StringTable.get(6715));
                    }
                }

                // The nested errors object is consulted only when no top-level code was found.
                if (errorCode == null) {
                    parseErrorList();
                }

                if (message == null && errorCode != null) {
                    message = errorCode;
                }
            } catch (Exception e) {
                LOG.error(String.format(StringTable.get(6716), getBodyText()), e);
                this.errorCode = ErrorType.UNEXPECTED_ERROR.name();
                this.message = e.toString();
            }
        }

        // Example: a 404 with an empty body ends with errorCode "404" and the reply's status
        // message.
        if (errorCode == null) {
            errorCode = String.valueOf(getStatusCode());
        }

        if (message == null) {
            message = statusMessage;
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6717));
    }

    @Override
    public String toString() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6733));
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6734));
        return super.toString() + StringTable.get(6735) + message + StringTable.get(6736) + errorCode
            + StringTable.get(6737);
    }

    /**
     * Walks every entry of the errors object; each must itself be a JSON object, or getJSONObject
     * throws and parseBody's catch takes over. Each entry with a code overwrites the previous
     * code, but the message changes only when that entry has one, so with entries A (code and
     * message) then B (code only) the result is B's code with A's message. Key order comes from
     * JSONObject and is not defined.
     */
    private void parseErrorList() throws JSONException {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6718));
        JSONObject errorsList = null;
        if (getJson() != null && getJson().has(StringTable.get(6719))) {
            errorsList = getJson().getJSONObject(StringTable.get(6720));
        }
        if (errorsList != null) {
            for (Iterator<String> it = errorsList.keys(); it.hasNext(); ) {
                String next = it.next();
                JSONObject nestedErrors = errorsList.getJSONObject(next);
                if (nestedErrors.has(StringTable.get(6721))) {
                    errorCode = nestedErrors.getString(StringTable.get(6722));
                    if (nestedErrors.has(StringTable.get(6723))) {
                        message = nestedErrors.getString(StringTable.get(6724));
                    }
                }
            }
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6725));
    }
}

/*
 * Carries the result of one external network call: the response and error bodies, response
 * headers, HTTP status, and an internal error code with its text. An instance is either built
 * whole by the six-argument constructor or built with defaults by the no-argument one and then
 * filled through setters. setHeaders and setHeader keep null keys out of the header map, and
 * getHeadersStr turns the headers into a JSON object string.
 */
package com.talratia.tas;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import strings.StringTable;

public class TAS_EXTERNAL_NET_CALLBACK_OUTPUTS {
    private byte[] body;
    private byte[] errorBody;
    private Map<String, String> headers;
    private int httpCode;
    private INTERNAL_ERROR_CODE internalErrorCode;
    private String internalErrorStr;

    /**
     * getInternalErrorCodeNum returns these numbers: ERR_NONE is 0, TIMEOUT is 1 and GENERAL_ERR
     * is 2.
     */
    public enum INTERNAL_ERROR_CODE {
        ERR_NONE(0),
        TIMEOUT(1),
        GENERAL_ERR(2);

        private int numVal;

        INTERNAL_ERROR_CODE(int numVal) {
            this.numVal = numVal;
        }

        public final int getNumVal() {
            return numVal;
        }
    }

    public TAS_EXTERNAL_NET_CALLBACK_OUTPUTS(byte[] body, byte[] errorBody, Map<String, String> headers,
                                             int httpCode, INTERNAL_ERROR_CODE internalErrorCode, String internalErrorStr) {
        this.body = body;
        this.errorBody = errorBody;
        this.headers = headers;
        this.httpCode = httpCode;
        this.internalErrorCode = internalErrorCode;
        this.internalErrorStr = internalErrorStr;
    }

    /**
     * The defaults describe no error: no bodies, an empty header map, status 0 and ERR_NONE, with
     * the error text read from StringTable.
     */
    public TAS_EXTERNAL_NET_CALLBACK_OUTPUTS() {
        this.body = null;
        this.errorBody = null;
        this.headers = new HashMap<>();
        this.httpCode = 0;
        this.internalErrorCode = INTERNAL_ERROR_CODE.ERR_NONE;
        this.internalErrorStr = StringTable.get(916);
    }

    public byte[] getBody() {
        return this.body;
    }

    public byte[] getErrorBody() {
        return this.errorBody;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public int getHttpCode() {
        return this.httpCode;
    }

    public INTERNAL_ERROR_CODE getInternalErrorCode() {
        return this.internalErrorCode;
    }

    public int getInternalErrorCodeNum() {
        return this.internalErrorCode.getNumVal();
    }

    public String getInternalErrorStr() {
        return this.internalErrorStr;
    }

    /**
     * A non-empty map is serialised as a JSON object, for example {"a":"b"}, and an empty map
     * yields StringTable.get(917). A null map throws NullPointerException at isEmpty(), and the
     * catch turns that into StringTable.get(918).
     */
    public String getHeadersStr() {
        try {
            if (!this.headers.isEmpty() && this.headers != null) {
                return new JSONObject(this.headers).toString();
            }
            return StringTable.get(917);
        } catch (NullPointerException e) {
            return StringTable.get(918);
        }
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setErrorBody(byte[] errorBody) {
        this.errorBody = errorBody;
    }

    /**
     * Keeps the caller's map itself rather than a copy and removes any null key from it. The map
     * must therefore be non-null, and it must also be mutable if it holds a null key.
     */
    public void setHeaders(Map<String, String>headers) {
        this.headers = headers;
        if (this.headers.containsKey(null)) {
            this.headers.remove(null);
        }
    }

    /**
     * Creates the map on first use when none is set, and silently skips any pair whose key or
     * value is null.
     */
    public void setHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        if (key != null && value != null) {
            this.headers.put(key, value);
        }
    }

    public void setHttpCode(int code) {
        this.httpCode = code;
    }

    public void setInternalErrorCode(INTERNAL_ERROR_CODE code) {
        this.internalErrorCode = code;
    }

    public void setInternalErrorStr(String str) {
        this.internalErrorStr = str;
    }
}

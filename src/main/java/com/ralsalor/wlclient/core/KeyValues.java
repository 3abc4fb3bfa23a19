/*
 * Mutable options of one request, which RequestExecutor reads on each send and marks done at the
 * end. Both maps keep insertion order, which becomes the order of query or form parameters and of
 * headers. Adding a name again replaces its value in place.
 */
package com.ralsalor.wlclient.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** The options of one request: parameters, headers, timeout, body kind and listener. */
public class KeyValues {
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Milliseconds, applied to connect, read and write, so 10000 is 10 s.
     */
    private int timeout = 10000;
    private boolean jsonContent;
    private boolean formEncoded;
    private ResponseListener listener;
    /**
     * Stays false while a challenge round is open, because only receive's final paths set it.
     */
    private boolean done;

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    public void setJsonContent(boolean value) {
        jsonContent = value;
    }

    public void setFormEncoded(boolean value) {
        formEncoded = value;
    }

    public void setListener(ResponseListener value) {
        listener = value;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isJsonContent() {
        return jsonContent;
    }

    /** True once the request has its final result. */
    public boolean isDone() {
        return done;
    }

    public void setDone(boolean value) {
        done = value;
    }

    /**
     * Names only, without values: parameters a and b with header X give "[a, b] [X]".
     */
    public String describe() {
        return parameters.keySet() + " " + headers.keySet();
    }
}

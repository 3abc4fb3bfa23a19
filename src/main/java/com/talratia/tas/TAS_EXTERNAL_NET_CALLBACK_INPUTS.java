/*
 * Describes one outgoing HTTP request: URL, method, body bytes, headers, timeouts, redirect and
 * client-certificate flags, and HTTP version. The class has getters only, and TasCallbacks hands
 * an instance to the registered ExternalNetCallbackInterface. The int-coded constructor turns a
 * version number into HTTP_VERSION and starts with an empty header map, which addHeadersStrToMap
 * can then fill from a JSON object string. The enum constructor takes the version and map as
 * given. The getters return the stored array and map themselves, so changes made through them are
 * live.
 */
package com.talratia.tas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TAS_EXTERNAL_NET_CALLBACK_INPUTS {
    private String url;
    private String method;
    private byte[] body;
    private Map<String, String> headers;
    private int connectionTimeout;
    private int requestTimeout;
    private boolean useAutoRedirect;
    private HTTP_VERSION httpVersion;
    private boolean useClientCertificate;

    /**
     * numVal gives each version's int code, which getHttpVersionNum returns; for 0 and 1 it is the
     * reverse of httpVersionFromCode.
     */
    public enum HTTP_VERSION {
        VER_1_0(0),
        VER_1_1(1);

        private int numVal;

        HTTP_VERSION(int numVal) {
            this.numVal = numVal;
        }

        public final int getNumVal() {
            return numVal;
        }
    }

    /**
     * Maps 0 to VER_1_0 and 1 to VER_1_1. Any other code, such as 2 or -1, also falls back to
     * VER_1_1, so this never yields null.
     */
    private static HTTP_VERSION httpVersionFromCode(int code) {
        HTTP_VERSION ver;
        switch (code) {
            case 0:
                ver = HTTP_VERSION.VER_1_0;
                break;

            case 1:
                ver = HTTP_VERSION.VER_1_1;
                break;

            default:
                ver = HTTP_VERSION.VER_1_1;
                break;
        }
        return(ver);
    }

    public TAS_EXTERNAL_NET_CALLBACK_INPUTS(String url, String method, byte[] body, int connectionTimeout,
                                            int requestTimeout, boolean useAutoRedirect,
                                            int httpVersionCode, boolean useClientCertificate) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.connectionTimeout = connectionTimeout;
        this.requestTimeout = requestTimeout;
        this.useAutoRedirect = useAutoRedirect;
        this.httpVersion = httpVersionFromCode(httpVersionCode);
        this.useClientCertificate = useClientCertificate;
        // Starts empty and mutable so that addHeadersStrToMap can put entries into it.
        this.headers = new HashMap<>();
    }

    public TAS_EXTERNAL_NET_CALLBACK_INPUTS(String url, String method, byte[] body, int connectionTimeout,
                                            int requestTimeout, boolean useAutoRedirect,
                                            HTTP_VERSION httpVersion, boolean useClientCertificate,
                                            Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.connectionTimeout = connectionTimeout;
        this.requestTimeout = requestTimeout;
        this.useAutoRedirect = useAutoRedirect;
        this.httpVersion = httpVersion;
        this.useClientCertificate = useClientCertificate;
        // The map is stored by reference, not copied. If it is null, addHeadersStrToMap throws
        // NullPointerException for any JSON object that has keys. If httpVersion is null,
        // getHttpVersionNum throws.
        this.headers = headers;
    }

    /**
     * Parses headersStr as a JSON object and puts each key and value into the header map,
     * overwriting existing keys; for example, {"Accept":"text/plain"} adds Accept mapped to
     * text/plain and returns true. Malformed JSON fails during parsing, before any put, so it
     * returns false with the map unchanged. A non-string value such as a number throws
     * ClassCastException, which is not caught here, after earlier keys have already been added.
     */
    public boolean addHeadersStrToMap(String headersStr) {
        try {
            JSONObject obj = new JSONObject(headersStr);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = (String)obj.get(key);
                this.headers.put(key, val);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getMethod() {
        return this.method;
    }

    public byte[] getBody() {
        return this.body;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public int getRequestTimeout() {
        return this.requestTimeout;
    }

    public boolean getUseAutoRedirect() {
        return this.useAutoRedirect;
    }

    public HTTP_VERSION getHttpVersion() {
        return this.httpVersion;
    }

    public int getHttpVersionNum() {
        return this.httpVersion.getNumVal();
    }

    public boolean getUseClientCertificate() {
        return this.useClientCertificate;
    }
}

/*
 * Wraps an HTTP answer as status code, status message, header map and body, with the body text and
 * its JSON object filled in lazily. The main constructor reads everything from an OkHttp response
 * up front, unzipping the body when one header matches a fixed value. The other two constructors
 * build a response from another instance or from a status code and string. getJson parses the span
 * from the first '{' to the last '}' of the body text, and getBodyText turns the raw bytes into
 * text on first call.
 */
package com.ralsalor.wlclient.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.util.AppUtils;

import strings.StringTable;

/**
 * Custom http response which wraps around okhttp3's response
 */
public class HttpResponse {

    private static ClientSettings LOGGER = ClientSettings.getInstance(StringTable.get(6294));
    private int statusCode;
    private KeyValues request;
    private String bodyText;
    private JSONObject json;
    private byte[] rawBody;
    protected String statusMessage;
    private Map<String, List<String>> headers;

    /**
     * The body is read here in full, so the OkHttp response body has been consumed once
     * construction ends.
     */
    public HttpResponse(Response response) {
        statusCode = response.code();
        statusMessage = response.message();
        headers = response.headers().toMultimap();

        try {
            // A 204 returns before the body is read or the response logged, so rawBody stays null
            // and getBodyText later falls back to its fixed text.
            if (statusCode == 204) {
                return;
            }

            if (response.header(StringTable.get(6297)) != null) {
                LOGGER.trace(StringTable.get(6298) + response.header(StringTable.get(6299)));
                // Only when this header equals the fixed value, ignoring case, is the stream
                // wrapped in a GZIPInputStream; any other value reads the bytes as they are.
                if (response.header(StringTable.get(6300)).equalsIgnoreCase(StringTable.get(6301))) {
                    rawBody = AppUtils.readBytes(new GZIPInputStream(response.body().byteStream()));
                } else {
                    rawBody = response.body().bytes();
                }
            } else {
                if (response.header(StringTable.get(6302)) != null) {
                    LOGGER.trace(StringTable.get(6303));
                }
                rawBody = AppUtils.readBytes(response.body().byteStream());
            }
            // Calling getBodyText while logging also caches bodyText, decoded from rawBody with
            // the platform default charset.
            ClientSettings.logResponse(String.format(
                    StringTable.get(6304),
                    getHeaders(),
                    getStatusCode(),
                    getStatusMessage(),
                    getBodyText()));
        } catch (Exception e) {
            LOGGER.error(StringTable.get(6305)
                            + e.getMessage(),
                    e);
            ClientSettings.logResponse(String.format(
                            StringTable.get(6306),

                            e.getMessage()));
        }
    }

    /**
     * The fields are assigned, not copied, so this instance shares the same rawBody array, JSON
     * object and header map as the other.
     */
    HttpResponse(HttpResponse other) {
        statusCode = other.statusCode;
        statusMessage = other.statusMessage;
        request = other.request;
        bodyText = other.bodyText;
        json = other.json;
        rawBody = other.rawBody;
        headers = other.getHeaders();
        ClientSettings.logResponse(String.format(
                StringTable.get(6296),
                getHeaders(),
                getStatusCode(),
                getStatusMessage(),
                getBodyText()));
    }

    /**
     * Headers start as an empty map and statusMessage stays null, so header lookups return null
     * here; the body text is set before parseJson, which reads the field.
     */
    HttpResponse(int statusCode, String responseStr, KeyValues request) {
        this.statusCode = statusCode;
        this.request = request;
        this.bodyText = responseStr;
        this.headers = new HashMap<String, List<String>>();

        parseJson(responseStr);
        ClientSettings.logResponse(String.format(
                StringTable.get(6295),
                getHeaders(),
                getStatusCode(),
                getStatusMessage(),
                getBodyText()));
    }

    /**
     * The field bodyText is parsed, not the argument, which is only used in the error log. For the
     * body abc{"a":1}xyz, the indexes are 3 and 9 and the parsed text is {"a":1}.
     */
    private void parseJson(String responseStr) {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6307));
        String jsonSubString = null;
        int startingBraceIndex = bodyText.indexOf('{');
        int closingBraceIndex = bodyText.lastIndexOf('}');

        // Without both braces, json is left null and nothing is logged as an error.
        if (startingBraceIndex != -1 && closingBraceIndex != -1) {
            jsonSubString = bodyText.substring(startingBraceIndex, closingBraceIndex + 1);
            try {
                json = new JSONObject(jsonSubString);
            } catch (JSONException e) {
                json = null;
                LOGGER.error(StringTable.get(6308)
                                + responseStr,
                        e);
            }
        } else {
            json = null;
            ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6310));
            return;
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6309));
    }

    public int getStatusCode() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6321));
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6322));
        return statusCode;
    }

    /**
     * @return the body of the response, as text.
     */

    public String getBodyText() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6323));
        // Text is derived once and cached; later calls return the same string even if rawBody
        // changes.
        if (bodyText == null) {
            if (rawBody == null) {
                bodyText = StringTable.get(6324);
            } else {
                bodyText = new String(rawBody);
            }
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6325));
        return bodyText;
    }

    public KeyValues getRequest() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6326));
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6327));
        return request;
    }

    public void setRequest(KeyValues keyValues) {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6311));
        this.request = keyValues;
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6312));
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public List<String> getHeaderValues(String key) {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6315));

        // The lookup scans all keys and ignores case, returning the list of the first key that
        // matches, or null when none does.
        for (String name : headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6316));
                return headers.get(name);
            }
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6317));
        return null;
    }

    public String getHeader(String key) {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6318));
        List<String> values = getHeaderValues(key);
        // only the first value of the header is returned
        if (values != null) {
            ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6319));
            // Only the first value is returned; for a header with values [a, b], the result is a.
            return values.get(0);
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6320));
        return null;
    }

    public JSONObject getJson() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6328));
        // A null json means either not parsed yet or a failed parse, so a body that is not JSON is
        // parsed again on every call.
        if (json == null) {
            String text = getBodyText();
            if (text != null) {
                parseJson(getBodyText());
            }
        }
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6329));
        return json;
    }

    @Override
    public String toString() {
        // A response built without a request shows the fixed fallback text in place of the request
        // description.
        return StringTable.get(6332)
                + (request != null ? request.describe() : StringTable.get(6333))
                + StringTable.get(6334)
                + getBodyText()
                + StringTable.get(6335)
                + statusCode
                + StringTable.get(6336);
    }

    protected void setJson(JSONObject json) {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6313));
        this.json = json;
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6314));
    }

    public String getStatusMessage() {
        ClientSettings.enter(getClass().getSimpleName(), StringTable.get(6330));
        ClientSettings.exit(getClass().getSimpleName(), StringTable.get(6331));
        return statusMessage;
    }
}

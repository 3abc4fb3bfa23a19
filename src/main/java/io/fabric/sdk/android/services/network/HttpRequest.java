/*
 * Collects headers and multipart/form-data parts in memory, then sends them over HttpURLConnection
 * the first time a response accessor is called. Each part is encoded into requestBody as it is
 * added, opened with the random boundary. send closes the body with the final boundary, so every
 * part must be added before the first code, responseHeader, ok or body call. Later accessors reuse
 * the stored code and body without sending again.
 */
package io.fabric.sdk.android.services.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP request: headers, then form and file parts (sent as multipart/form-data). It is sent
 * by the first code(), responseHeader(String), ok() or body(); a failure to connect reads as
 * status -1.
 */
public class HttpRequest {
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * A fresh random UUID for each request, used to separate the parts.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
    private HttpURLConnection connection;
    private int responseCode;
    private String responseBody;

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpRequest header(String name, String value) {
        // A null value leaves any earlier header of that name in place.
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public HttpRequest header(Map.Entry<String, String> header) {
        return header(header.getKey(), header.getValue());
    }

    public HttpRequest part(String name, String value) {
        if (value != null) {
            // For part("a", "1"), the body gains "--" plus the boundary, then a
            // Content-Disposition line with name="a", a blank line, "1" and CRLF.
            writePartHeader(name, null, null);
            write(value);
            write("\r\n");
        }
        return this;
    }

    public HttpRequest part(String name, Number value) {
        return part(name, value == null ? null : value.toString());
    }

    public HttpRequest part(String name, String fileName, String contentType, InputStream in) {
        writePartHeader(name, fileName, contentType);
        try {
            // Reads the whole stream into memory; read errors surface as IllegalStateException.
            requestBody.write(io.fabric.sdk.android.services.common.CommonUtils.streamToBytes(in));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        write("\r\n");
        return this;
    }

    public HttpRequest part(String name, String fileName, String contentType, File file) {
        // The file stream is closed here once its bytes are copied.
        try (InputStream in = new FileInputStream(file)) {
            return part(name, fileName, contentType, in);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void writePartHeader(String name, String fileName, String contentType) {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                .append(name).append('"');
        if (fileName != null) {
            head.append("; filename=\"").append(fileName).append('"');
        }
        head.append("\r\n");
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        write(head.append("\r\n").toString());
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        requestBody.write(bytes, 0, bytes.length);
    }

    private synchronized void send() {
        // A stored connection or a -1 code marks the request as already sent or failed, so it is
        // never sent twice.
        if (connection != null || responseCode == -1) {
            return;
        }
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only a request with parts gets a body. Its Content-Type replaces any set with
            // header(), because it is set afterwards.
            if (requestBody.size() > 0) {
                write("--" + boundary + "--\r\n");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    requestBody.writeTo(out);
                }
            }
            responseCode = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream; a missing stream gives an
            // empty body.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? "" : io.fabric.sdk.android.services.common.CommonUtils.streamToString(in);
        } catch (IOException ex) {
            io.fabric.sdk.android.Fabric.getLogger().error(HttpRequest.class.getSimpleName(), method + " " + url, ex);
            // -1 stands for a failure to connect or read; ok() then returns false, because -1 /
            // 100 is 0.
            responseCode = -1;
            responseBody = "";
        }
    }

    public int code() {
        send();
        return responseCode;
    }

    public String responseHeader(String header) {
        send();
        return connection == null ? null : connection.getHeaderField(header);
    }

    public boolean ok() {
        return code() / 100 == 2;
    }

    public String body() {
        send();
        return responseBody;
    }

    public String method() {
        return method.name();
    }
}

package io.fabric.sdk.android.a.e;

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
 * by the first b(), b(String), c() or e(); a failure to connect reads as status -1.
 */
public class d {
    private final c a;
    private final String b;
    private final Map<String, String> c = new LinkedHashMap<>();
    private final String d = UUID.randomUUID().toString();
    private final ByteArrayOutputStream e = new ByteArrayOutputStream();
    private HttpURLConnection f;
    private int g;
    private String h;

    public d(c method, String url) {
        this.a = method;
        this.b = url;
    }

    public d a(String name, String value) {
        if (value != null) {
            c.put(name, value);
        }
        return this;
    }

    public d a(Map.Entry<String, String> header) {
        return a(header.getKey(), header.getValue());
    }

    public d e(String name, String value) {
        if (value != null) {
            a(name, null, null);
            write(value);
            write("\r\n");
        }
        return this;
    }

    public d a(String name, Number value) {
        return e(name, value == null ? null : value.toString());
    }

    public d a(String name, String fileName, String contentType, InputStream in) {
        a(name, fileName, contentType);
        try {
            e.write(io.fabric.sdk.android.services.common.CommonUtils.streamToBytes(in));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        write("\r\n");
        return this;
    }

    public d a(String name, String fileName, String contentType, File file) {
        try (InputStream in = new FileInputStream(file)) {
            return a(name, fileName, contentType, in);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void a(String name, String fileName, String contentType) {
        StringBuilder head = new StringBuilder("--").append(d).append("\r\nContent-Disposition: form-data; name=\"")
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
        e.write(bytes, 0, bytes.length);
    }

    private synchronized void q() {
        if (f != null || g == -1) {
            return;
        }
        try {
            f = (HttpURLConnection) new URL(b).openConnection();
            f.setRequestMethod(a.name());
            for (Map.Entry<String, String> header : c.entrySet()) {
                f.setRequestProperty(header.getKey(), header.getValue());
            }
            if (e.size() > 0) {
                write("--" + d + "--\r\n");
                f.setDoOutput(true);
                f.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + d);
                try (OutputStream out = f.getOutputStream()) {
                    e.writeTo(out);
                }
            }
            g = f.getResponseCode();
            InputStream in = g >= 400 ? f.getErrorStream() : f.getInputStream();
            h = in == null ? "" : io.fabric.sdk.android.services.common.CommonUtils.streamToString(in);
        } catch (IOException ex) {
            io.fabric.sdk.android.c.h().e(d.class.getSimpleName(), a + " " + b, ex);
            g = -1;
            h = "";
        }
    }

    public int b() {
        q();
        return g;
    }

    public String b(String header) {
        q();
        return f == null ? null : f.getHeaderField(header);
    }

    public boolean c() {
        return b() / 100 == 2;
    }

    public String e() {
        q();
        return h;
    }

    public String p() {
        return a.name();
    }
}

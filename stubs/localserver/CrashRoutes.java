/*
 * Stand-in for the crash kit's report server, on the local server: report uploads (POST
 * /kits/reports for a report file, /kits/reports/native for a native crash's parts) are multipart
 * bodies with the report id and its files, under the API key header. Each accepted report is kept
 * with its files' names and sizes; GET /kits/reports lists them. Header and part names are the
 * hidden-table entries that the kit's sender writes.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import strings.StringTable;

public final class CrashRoutes {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    /** Each accepted report as JSON: path, id and its files' sizes by name. */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private CrashRoutes() {
    }

    public static void install(LocalServer server) {
        server.register("/kits/reports", new CrashRoutes()::reports);
    }

    private void reports(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            LocalServer.sendJson(exchange, 200, reports.toString());
            return;
        }
        String apiKey = exchange.getRequestHeaders().getFirst(StringTable.get(1979));
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, Integer> files = new LinkedHashMap<>();
        parts(exchange, values, files);
        String id = values.get(StringTable.get(1967));
        if (!"POST".equals(exchange.getRequestMethod()) || apiKey == null || id == null || files.isEmpty()) {
            LocalServer.sendJson(exchange, 400, "{}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"path\":\"").append(exchange.getRequestURI().getPath())
                .append("\",\"id\":\"").append(id).append("\",\"files\":{");
        for (Map.Entry<String, Integer> file : files.entrySet()) {
            json.append(json.charAt(json.length() - 1) == '{' ? "" : ",")
                    .append('"').append(file.getKey()).append("\":").append(file.getValue());
        }
        reports.add(json.append("}}").toString());
        LocalServer.sendJson(exchange, 202, "{\"id\":\"" + id + "\"}");
    }

    /** Splits a multipart/form-data body: plain parts into values, file parts' sizes into files. */
    private static void parts(HttpExchange exchange, Map<String, String> values, Map<String, Integer> files) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        // ISO-8859-1 keeps one char a byte, so file sizes stay exact.
        String body = new String(LocalServer.body(exchange), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (name.group(2) == null) {
                values.put(name.group(1), content);
            } else {
                files.put(name.group(2), content.length());
            }
        }
    }
}

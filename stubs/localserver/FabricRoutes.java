/*
 * Stand-in for the crash-reporting kits' settings and app server, on the local server: the settings
 * fetch (GET /kits/settings, which turns the analytics kit on and points its events and the update
 * check at this server) and the app create (POST) and update (PUT) calls (/kits/apps). Apps are
 * kept by id as the create and update calls send them; the settings answer says, from that record
 * and the fetch's own values, whether the app must be created or updated. JSON keys and part names
 * are the hidden-table entries that the kits' code reads and writes.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import strings.StringTable;

public final class FabricRoutes {
    /** App id to its build version, as created or updated. */
    private final Map<String, String> apps = new ConcurrentHashMap<>();

    private FabricRoutes() {
    }

    public static void install(LocalServer server) {
        FabricRoutes routes = new FabricRoutes();
        server.register("/kits/settings", routes::settings);
        server.register("/kits/apps", routes::apps);
    }

    private void settings(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String appId = query.get("app_id");
        if (appId == null) {
            LocalServer.sendJson(exchange, 400, "{}");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/kits";
        String registered = apps.get(appId);
        StringBuilder json = new StringBuilder("{")
                .append(entry(5972)).append(1).append(',')
                .append(entry(5973)).append(3600).append(',')
                .append(entry(5974)).append('{')
                .append(entry(5921)).append(quote(appId)).append(',')
                .append(entry(5922)).append(quote(registered == null ? StringTable.get(4032) : "activated")).append(',')
                .append(entry(5923)).append(quote(base + "/apps")).append(',')
                .append(entry(5924)).append(quote(base + "/reports")).append(',')
                .append(entry(5925)).append(quote(base + "/reports/native")).append(',')
                .append(entry(5926)).append(registered != null && !registered.equals(query.get("build_version")))
                .append('}');
        // Reports and prompt at their defaults; the analytics kit on, its events and the update
        // check on this server.
        json.append(',').append(entry(5975)).append("{}").append(',').append(entry(5976)).append("{}")
                .append(',').append(entry(5977)).append('{').append(entry(5937)).append("true}")
                .append(',').append(entry(5978)).append('{').append(entry(5939)).append(quote(base + "/events")).append('}')
                .append(',').append(entry(5979)).append('{').append(entry(5970)).append(quote(base + "/beta")).append('}');
        LocalServer.sendJson(exchange, 200, json.append('}').toString());
    }

    private void apps(HttpExchange exchange) throws IOException {
        Map<String, String> parts = parts(exchange);
        String appId = parts.get(StringTable.get(6369));
        String method = exchange.getRequestMethod();
        if (appId == null || !("POST".equals(method) || "PUT".equals(method))) {
            LocalServer.sendJson(exchange, 400, "{}");
        } else if ("PUT".equals(method) && !apps.containsKey(appId)) {
            LocalServer.sendJson(exchange, 404, "{}");
        } else {
            apps.put(appId, String.valueOf(parts.get(StringTable.get(6372))));
            LocalServer.sendJson(exchange, 200, "{\"id\":" + quote(appId) + "}");
        }
    }

    /** The key of a hidden-table entry, as a JSON member name and colon. */
    private static String entry(int index) {
        return quote(StringTable.get(index)) + ":";
    }

    static String quote(String value) {
        return JSONObject.quote(value);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, String> parts(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headersEnd + 4);
            parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }
}

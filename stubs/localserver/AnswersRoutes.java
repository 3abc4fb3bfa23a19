/*
 * Stand-in for the analytics kit's event server and the update-check service, on the local server.
 * Event uploads (POST /kits/events) are multipart bodies of event files under the API key header;
 * each accepted file is kept with its lines, and GET /kits/events lists them. The update check
 * (GET /kits/beta) names a build by its query: the newest build version asked about for that API
 * key is the one on offer, and the answer says whether the asker already has it. Header, query and
 * JSON names are the hidden-table entries that the kits' code writes and reads.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import strings.StringTable;

public final class AnswersRoutes {
    private static final Pattern FILE = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"");

    /** Each accepted event file as JSON: its API key, name and lines. */
    private final List<String> files = new CopyOnWriteArrayList<>();
    /** API key to the newest build asked about: its version and id. */
    private final Map<String, String[]> builds = new ConcurrentHashMap<>();

    private AnswersRoutes() {
    }

    public static void install(LocalServer server) {
        AnswersRoutes routes = new AnswersRoutes();
        server.register("/kits/events", routes::events);
        server.register("/kits/beta", routes::beta);
    }

    private void events(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            LocalServer.sendJson(exchange, 200, files.toString());
            return;
        }
        String apiKey = exchange.getRequestHeaders().getFirst(StringTable.get(7433));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || apiKey == null || type == null || !type.contains("boundary=")) {
            LocalServer.sendJson(exchange, 400, "{}");
            return;
        }
        String body = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        int accepted = 0;
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = FILE.matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd || !name.group(1).startsWith(StringTable.get(7434))) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            StringBuilder lines = new StringBuilder();
            for (String line : content.split("\n")) {
                if (!line.isEmpty()) {
                    lines.append(lines.length() == 0 ? "" : ",").append(line);
                }
            }
            files.add("{\"apiKey\":" + FabricRoutes.quote(apiKey) + ",\"name\":" + FabricRoutes.quote(name.group(2)) + ",\"events\":[" + lines + "]}");
            accepted++;
        }
        LocalServer.sendJson(exchange, accepted == 0 ? 400 : 202, "{\"files\":" + accepted + "}");
    }

    private void beta(HttpExchange exchange) throws IOException {
        Map<String, String> query = FabricRoutes.query(exchange.getRequestURI().getRawQuery());
        String apiKey = query.get(StringTable.get(3488));
        String version = query.get(StringTable.get(3489));
        String buildId = query.get(StringTable.get(3490));
        if (apiKey == null || version == null || buildId == null) {
            LocalServer.sendJson(exchange, 400, "{}");
            return;
        }
        String[] newest = builds.merge(apiKey, new String[] {version, buildId},
                (known, asked) -> compare(asked[0], known[0]) > 0 ? asked : known);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/kits/beta/builds/";
        LocalServer.sendJson(exchange, 200, "{"
                + FabricRoutes.quote(StringTable.get(3394)) + ":" + FabricRoutes.quote(newest[1]) + ","
                + FabricRoutes.quote(StringTable.get(3395)) + ":" + FabricRoutes.quote(newest[0].equals(version) ? "current" : "update") + ","
                + FabricRoutes.quote(StringTable.get(3396)) + ":" + FabricRoutes.quote("build " + newest[0]) + ","
                + FabricRoutes.quote(StringTable.get(3397)) + ":" + FabricRoutes.quote(base + newest[1]) + ","
                + FabricRoutes.quote(StringTable.get(3398)) + ":" + FabricRoutes.quote(newest[0]) + ","
                + FabricRoutes.quote(StringTable.get(3399)) + ":" + FabricRoutes.quote(apiKey) + "}");
    }

    /** Compares two dotted build versions part by part, numerically where both parts are numbers. */
    private static int compare(String left, String right) {
        String[] a = left.split("\\.");
        String[] b = right.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int order = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }
}

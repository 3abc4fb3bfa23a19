/*
 * Stand-in for the servers that the app's code talks to over HTTP: one local server on 127.0.0.1.
 * Each part adds the paths that its clients call (register); every answer is built from the request
 * received, with no canned results. Start it alone with: java -cp target/classes localserver.LocalServer [port]
 * [account...], each account a JSON object of the credentials that the client runtime's login accepts.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class LocalServer {
    private final HttpServer server;

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    /** A server on 127.0.0.1 at port (0: any free port), not yet started. */
    public static LocalServer create(int port) throws IOException {
        return new LocalServer(port);
    }

    /** Serves the paths under prefix with handler. */
    public LocalServer register(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
        return this;
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = create(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        FabricRoutes.install(server);
        CrashRoutes.install(server);
        // the client runtime's accounts: each argument after the port is one, a JSON object of credentials
        JSONObject[] accounts = new JSONObject[Math.max(0, args.length - 1)];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = new JSONObject(args[i + 1]);
        }
        ClientRoutes.install(server, accounts);
        AnswersRoutes.install(server);
        PushRoutes.install(server);
        BundleRoutes.install(server);
        System.out.println("Local server at " + server.url());
    }
}

/*
 * Stand-in for the client runtime's server (com.ralsalor.wlclient): registration, the token flow
 * (preauthorize with challenge rounds, authorize, token), logout, registration read, protected
 * resources, a realm's HTTP challenge, HTTP challenge requests and the heartbeat, under /wlclient/.
 * The client's URLs and keys are hidden, and all of its token-flow URLs come out as one path, so each
 * request is told apart by the parameter names it carries, read through the same StringTable entries
 * the client writes. Signed assertions are checked against the key the client registered, login
 * credentials against the accounts it is started with. Answers are built from what the requests hold;
 * state lives in memory.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public final class ClientRoutes {
    public static final String PREFIX = "/wlclient/";
    /** The realms of the client's prompt, authenticity and credential challenge handlers, and server time. */
    static final String PROMPT = StringTable.get(6591);
    static final String AUTHENTICITY = StringTable.get(6592);
    static final String CREDENTIAL = StringTable.get(6593);
    static final String SERVER_TIME = StringTable.get(6594);

    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** Each accepted account's credential fields, and the sessions logged in to a realm (session, realm). */
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final Set<String> signedIn = ConcurrentHashMap.newKeySet();

    private static final class Client {
        PublicKey key;
        JSONObject registration;
        int heartbeats;
    }

    /** accounts: the credential objects that a login may carry, each compared whole. */
    public static void install(LocalServer server, JSONObject... accounts) throws JSONException {
        ClientRoutes routes = new ClientRoutes();
        for (JSONObject account : accounts) {
            routes.accounts.add(fields(account));
        }
        server.register(PREFIX, exchange -> {
            try {
                routes.handle(exchange);
            } catch (Exception e) {
                LocalServer.sendJson(exchange, 500, JSONObject.quote(String.valueOf(e)));
            }
        });
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> p = parameters(ex);
        if (path.endsWith("/" + StringTable.get(455))) {
            heartbeat(ex, p);
        } else if (path.contains("/realms/")) {
            realm(ex, path, method, p);
        } else if (path.contains("/protected")) {
            resource(ex, path, method, p);
        } else if (path.contains("/challenge")) {
            String appKey = ex.getRequestHeaders().getFirst(StringTable.get("POST".equals(method) ? 4263 : 4266));
            LocalServer.sendJson(ex, appKey == null ? 401 : 200, new JSONObject(p).put("appKey", appKey).toString());
        } else if (p.containsKey(StringTable.get(8503))) {
            register(ex, path, method, p);
        } else if ("GET".equals(method) && path.contains(StringTable.get(8491)) && p.containsKey(StringTable.get(8485))) {
            String id = path.substring(path.lastIndexOf(StringTable.get(8491)) + StringTable.get(8491).length());
            Client client = verified(p.get(StringTable.get(8485)), id);
            send(ex, client == null ? 401 : 200, client == null ? new JSONObject() : client.registration);
        } else if (p.containsKey(StringTable.get(8343))) {
            preauthorize(ex, p);
        } else if (p.containsKey(StringTable.get(8435))) {
            authorize(ex, p);
        } else if (p.containsKey(StringTable.get(8377)) || p.containsKey(StringTable.get(8375))) {
            token(ex, p);
        } else if (p.containsKey(StringTable.get(8423))) {
            String id = kid(p.get(StringTable.get(8424)));
            boolean ok = verified(p.get(StringTable.get(8424)), id) != null;
            if (ok) {
                String scope = p.get(StringTable.get(8423));
                granted.remove(id + ' ' + scope);
                tokens.values().removeIf(t -> t[0].equals(id) && t[1].equals(scope));
            }
            send(ex, ok ? 200 : 401, new JSONObject());
        } else {
            send(ex, 404, new JSONObject().put(StringTable.get(6712), "NOT_FOUND"));
        }
    }

    /** POST registers a new client; PUT to the client's URL registers its new key. */
    private void register(HttpExchange ex, String path, String method, Map<String, String> p) throws Exception {
        JSONObject parts = new JSONObject(p.get(StringTable.get(8503)));
        String signed = parts.getString(StringTable.get(8349)) + StringTable.get(8348) + parts.getString(StringTable.get(8350))
            + StringTable.get(8348) + parts.getString(StringTable.get(8351));
        JSONObject header = new JSONObject(decode(parts.getString(StringTable.get(8349))));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
            new X509EncodedKeySpec(Base64.getDecoder().decode(header.getString("key"))));
        JSONObject payload = verify(signed, key);
        if (payload == null) {
            send(ex, 401, new JSONObject());
            return;
        }
        String id;
        if ("PUT".equals(method)) {
            id = path.substring(path.lastIndexOf(StringTable.get(8450)) + StringTable.get(8450).length());
            if (!clients.containsKey(id)) {
                send(ex, 400, new JSONObject().put(StringTable.get(8398), StringTable.get(8399)));
                return;
            }
        } else {
            id = UUID.randomUUID().toString();
            clients.put(id, new Client());
        }
        Client client = clients.get(id);
        client.key = key;
        client.registration = payload;
        if ("PUT".equals(method)) {
            send(ex, 200, new JSONObject());
            return;
        }
        String appId = payload.getJSONObject(StringTable.get(8452)).getString("id");
        String location = base(ex) + String.format(StringTable.get(8403), appId, StringTable.get(8404), StringTable.get(8405))
            + StringTable.get(8406) + id;
        ex.getResponseHeaders().set(StringTable.get(8402), location);
        send(ex, 201, new JSONObject());
    }

    /**
     * Refuses a login whose credentials are no account's; challenges each realm that the scope names
     * until its answer is right, then grants the scope, and a login's session signs in to it.
     */
    private void preauthorize(HttpExchange ex, Map<String, String> p) throws Exception {
        String id = p.get(StringTable.get(8343));
        Client client = clients.get(id);
        if (client == null) {
            send(ex, 400, new JSONObject().put(StringTable.get(8398), StringTable.get(8399)));
            return;
        }
        String scope = p.get(StringTable.get(8345));
        String credentials = p.get(StringTable.get(8346));
        JSONObject given = credentials == null ? null : new JSONObject(credentials).optJSONObject(scope);
        if (credentials != null && (given == null || !accounts.contains(fields(given)))) {
            send(ex, 401, new JSONObject());
            return;
        }
        JSONObject answers = p.containsKey("challengeResponse") ? new JSONObject(p.get("challengeResponse")) : new JSONObject();
        JSONObject challenges = new JSONObject();
        String nonce = sha256(id + scope);
        if (scope.contains(CREDENTIAL) && !nonce.equals(answer(answers, CREDENTIAL, StringTable.get(4512)))) {
            challenges.put(CREDENTIAL, new JSONObject().put(StringTable.get(4513), nonce));
        }
        String appId = client.registration.getJSONObject(StringTable.get(8452)).getString("id");
        if (scope.contains(AUTHENTICITY) && !sha256(appId + nonce).equals(answer(answers, AUTHENTICITY, StringTable.get(4496)))) {
            challenges.put(AUTHENTICITY, new JSONObject().put(StringTable.get(4495), nonce + '+' + id));
        }
        if (scope.contains(PROMPT) && !nonce.equals(answer(answers, PROMPT, StringTable.get(4631)))) {
            challenges.put(PROMPT, new JSONObject().put(StringTable.get(4634), nonce).put(StringTable.get(4626), nonce)
                .put(StringTable.get(4627), nonce).put(StringTable.get(4628), "false"));
        }
        if (challenges.length() > 0) {
            send(ex, 401, new JSONObject().put("challenges", challenges));
            return;
        }
        granted.add(id + ' ' + scope);
        if (credentials != null) {
            signedIn.add(session(ex) + ' ' + scope);
        }
        send(ex, 200, new JSONObject().put("successes",
            new JSONObject().put(SERVER_TIME, new JSONObject().put(StringTable.get(8565), System.currentTimeMillis()))));
    }

    /** Gives a granted scope a one-time code, in the header that the client reads it from. */
    private void authorize(HttpExchange ex, Map<String, String> p) throws Exception {
        String id = p.get(StringTable.get(8437));
        String scope = p.get(StringTable.get(8440));
        if (!granted.contains(id + ' ' + scope)) {
            send(ex, 403, new JSONObject());
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[] {id, scope});
        ex.getResponseHeaders().set(StringTable.get(8360), base(ex) + "?" + StringTable.get(8361) + "=" + code);
        send(ex, 200, new JSONObject());
    }

    /** Exchanges a code (or, in debug mode, a refresh value) signed by its client for an access token. */
    private void token(HttpExchange ex, Map<String, String> p) throws Exception {
        boolean refresh = p.containsKey(StringTable.get(8375));
        String id = p.get(StringTable.get(refresh ? 8368 : 8378));
        String[] grant = refresh ? tokens.remove(p.get(StringTable.get(8375))) : codes.remove(p.get(StringTable.get(8377)));
        if (grant == null || !grant[0].equals(id) || verified(p.get(StringTable.get(refresh ? 8367 : 8376)), id) == null) {
            send(ex, 400, new JSONObject().put(StringTable.get(8398), "invalid_grant"));
            return;
        }
        String value = UUID.randomUUID().toString();
        tokens.put(value, new String[] {id, grant[1], Long.toString(System.currentTimeMillis() + 3600_000L)});
        JSONObject json = new JSONObject().put(StringTable.get(8519), grant[1]).put(StringTable.get(8521), 3600)
            .put(StringTable.get(8522), value);
        if (p.containsKey(StringTable.get(8385))) {
            json.put(StringTable.get(8427), value);
        }
        send(ex, 200, json);
    }

    /**
     * A resource under /protected[/scope] needs a token of that scope (default: the scope of a 401);
     * ?conflicts=n answers 409 to the first n requests, ?status=n answers with that error status.
     */
    private void resource(HttpExchange ex, String path, String method, Map<String, String> p) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        int seen = hits.merge(path + '?' + query, 1, Integer::sum);
        if (p.containsKey("conflicts") && seen <= Integer.parseInt(p.get("conflicts"))) {
            ex.getResponseHeaders().set(StringTable.get(8482), String.valueOf(seen));
            send(ex, 409, new JSONObject());
            return;
        }
        String named = path.substring(path.indexOf("/protected") + "/protected".length()).replaceFirst("^/", "");
        String scope = named.isEmpty() ? StringTable.get(6545) : named;
        String auth = ex.getRequestHeaders().getFirst(StringTable.get(8460));
        String[] token = auth == null ? null : tokens.get(auth.substring(StringTable.get(8523).length()));
        if (token != null && Long.parseLong(token[2]) < System.currentTimeMillis()) {
            token = null;
        }
        if (token == null && named.isEmpty()) {
            ex.getResponseHeaders().set(StringTable.get(8483), StringTable.get(8338));
            ex.getResponseHeaders().set(StringTable.get(8497), auth == null ? "missing" : StringTable.get(6546));
            send(ex, 401, new JSONObject());
        } else if (token == null || !token[1].equals(scope)) {
            String marker = StringTable.get(8442);
            ex.getResponseHeaders().set(StringTable.get(8483), StringTable.get(8338));
            ex.getResponseHeaders().set(StringTable.get(8496), marker + "=\"".substring(0, Math.max(0, 6 - marker.length())) + scope);
            send(ex, 403, new JSONObject());
        } else if (p.containsKey("status")) {
            send(ex, Integer.parseInt(p.get("status")), new JSONObject().put(StringTable.get(6712), p.get("status")).put(StringTable.get(6714), path));
        } else {
            send(ex, 200, new JSONObject().put("method", method).put("path", path).put("scope", scope).put("client", token[0])
                .put("body", new JSONObject(p)));
        }
    }

    /** A resource under /realms/R answers R's challenge, {R: path}, until the request's session has logged in to R. */
    private void realm(HttpExchange ex, String path, String method, Map<String, String> p) throws Exception {
        String realm = path.substring(path.indexOf("/realms/") + "/realms/".length()).split("/")[0];
        if (!signedIn.contains(session(ex) + ' ' + realm)) {
            send(ex, 401, new JSONObject().put(realm, path));
            return;
        }
        send(ex, 200, new JSONObject().put("method", method).put("path", path).put("realm", realm).put("body", new JSONObject(p)));
    }

    /** The session that the request's cookie names, or a new one that the answer's cookie gives. */
    private static String session(HttpExchange ex) {
        Matcher cookie = Pattern.compile("session=([\\w-]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        if (cookie.find()) {
            return cookie.group(1);
        }
        String session = UUID.randomUUID().toString();
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        return session;
    }

    private void heartbeat(HttpExchange ex, Map<String, String> p) throws Exception {
        String signature = p.get(StringTable.get(451));
        String id = signature == null ? null : kid(signature);
        Client client = id == null ? null : verified(signature, id);
        if (client == null || !StringTable.get(454).equals(p.get(StringTable.get(453)))) {
            send(ex, 401, new JSONObject());
            return;
        }
        client.heartbeats++;
        send(ex, 200, new JSONObject().put("client", id).put("heartbeats", client.heartbeats));
    }

    /** The registered client whose key signed this assertion under kid id, or null. */
    private Client verified(String signed, String id) throws Exception {
        Client client = id == null ? null : clients.get(id);
        return client != null && id.equals(kid(signed)) && verify(signed, client.key) != null ? client : null;
    }

    private static String kid(String signed) throws Exception {
        JSONObject header = new JSONObject(decode(signed.split(Pattern.quote(StringTable.get(8348)))[0]));
        return header.optString("kid", null);
    }

    /** The payload of a signed assertion, or null when the signature doesn't match the key. */
    private static JSONObject verify(String signed, PublicKey key) throws Exception {
        String separator = StringTable.get(8348);
        String[] parts = signed.split(Pattern.quote(separator));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update((parts[0] + separator + parts[1]).getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getUrlDecoder().decode(parts[2])) ? new JSONObject(decode(parts[1])) : null;
    }

    private static String answer(JSONObject answers, String realm, String key) {
        JSONObject answer = answers.optJSONObject(realm);
        return answer == null ? null : answer.optString(key, null);
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String base(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort() + ex.getRequestURI().getPath();
    }

    /** Query and form or JSON body parameters, as strings; a body with no JSON type that starts as JSON is read as JSON. */
    private static Map<String, String> parameters(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(LocalServer.body(ex), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") || body.startsWith("{")) {
            p.putAll(fields(new JSONObject(body)));
        } else {
            query = query == null ? body : body.isEmpty() ? query : query + "&" + body;
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    /** A JSON object's fields, each value as a string. */
    private static Map<String, String> fields(JSONObject json) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            fields.put(name, json.get(name).toString());
        }
        return fields;
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        LocalServer.sendJson(ex, status, json.toString());
    }
}

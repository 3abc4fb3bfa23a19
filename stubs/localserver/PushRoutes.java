/*
 * Stand-in for the push server that PushClient (com.ibm...push.internal.client) sends its requests to,
 * under /push/: a request that carries the client runtime's authorization header is answered with what
 * it held (method, path, query and JSON body); ?status=n answers with that error status instead. It also
 * serves the picture that a big-picture notification style names: /push/image?width=w&height=h&color=rrggbb
 * is a PNG of that size and colour, encoded here.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public final class PushRoutes {
    public static final String PREFIX = "/push/";

    public static void install(LocalServer server) {
        server.register(PREFIX, exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                LocalServer.sendJson(exchange, 500, JSONObject.quote(String.valueOf(e)));
            }
        });
    }

    private static void handle(HttpExchange ex) throws Exception {
        Map<String, String> query = FabricRoutes.query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        if (path.equals(PREFIX + "image")) {
            LocalServer.send(ex, 200, "image/png",
                png(Integer.parseInt(query.get("width")), Integer.parseInt(query.get("height")), Integer.parseInt(query.get("color"), 16)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst(StringTable.get(8460));
        if (auth == null) {
            LocalServer.sendJson(ex, 401, new JSONObject().put("path", path).toString());
        } else if (query.containsKey("status")) {
            LocalServer.sendJson(ex, Integer.parseInt(query.get("status")),
                new JSONObject().put(StringTable.get(6712), query.get("status")).put(StringTable.get(6714), path).toString());
        } else {
            String body = new String(LocalServer.body(ex), StandardCharsets.UTF_8);
            Object json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                json = body;
            }
            LocalServer.sendJson(ex, 200, new JSONObject().put("method", ex.getRequestMethod()).put("path", path)
                .put("query", new JSONObject(query)).put("body", json).toString());
        }
    }

    /** A PNG of one colour: 8-bit RGB rows, each with filter 0, deflated in one IDAT chunk. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(rows)) {
            for (int y = 0; y < height; y++) {
                out.write(0);
                for (int x = 0; x < width; x++) {
                    out.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", rows.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

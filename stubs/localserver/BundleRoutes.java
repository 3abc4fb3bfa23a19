/*
 * Stand-in for the server of web-bundle updates (com.ralsalor.androidgap.download.DownloadManager), under /bundle/.
 * For the file that the client names after its URL separator (hidden entry 8624), it serves a zip of a web bundle
 * made for that name, followed by a 512-byte trailer: the stand-in's signature of the zip (with the trailer as
 * spaces), a space and padding, the form that the client's SignatureVerifier reads. It honours the client's resume
 * request (header 8819, value 8820 + offset + 8821) by sending the bytes from that offset, and says so in header 8853
 * (value 8854); the names are the client's hidden-table entries. GET /bundle/key answers the public key of the
 * signature (Base64 X.509), which an app that checks updates keeps in ConfigStore. The signing key is made at start.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import strings.StringTable;

public final class BundleRoutes {
    public static final String PREFIX = "/bundle/";
    private static final int TRAILER = 512;
    private final KeyPair keys;

    private BundleRoutes() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    public static void install(LocalServer server) {
        try {
            BundleRoutes routes = new BundleRoutes();
            server.register(PREFIX, routes::handle);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String separator = StringTable.get(8624);
        if (path.equals(PREFIX + "key")) {
            LocalServer.send(ex, 200, "text/plain", Base64.getEncoder().encode(keys.getPublic().getEncoded()));
            return;
        }
        int at = path.lastIndexOf(separator);
        if (at < 0) {
            LocalServer.send(ex, 404, null, new byte[0]);
            return;
        }
        byte[] file = signed(zip(path.substring(at + separator.length())));
        long from = 0;
        String range = ex.getRequestHeaders().getFirst(StringTable.get(8819));
        String prefix = StringTable.get(8820);
        String suffix = StringTable.get(8821);
        if (range != null && range.startsWith(prefix) && range.endsWith(suffix)) {
            from = Long.parseLong(range.substring(prefix.length(), range.length() - suffix.length()));
        }
        if (from > file.length) {
            LocalServer.send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set(StringTable.get(8853), StringTable.get(8854));
        LocalServer.send(ex, from > 0 ? 206 : 200, "application/zip", Arrays.copyOfRange(file, (int) from, file.length));
    }

    /** A web bundle for the named file: its page names the file. The same name always gives the same bytes. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry page = new ZipEntry("index.html");
            page.setTime(0L);
            zip.putNextEntry(page);
            zip.write(("<!DOCTYPE html>\n<html><body><p id=\"status\">Update " + name + "</p></body></html>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private byte[] signed(byte[] zip) throws IOException {
        byte[] file = Arrays.copyOf(zip, zip.length + TRAILER);
        Arrays.fill(file, zip.length, file.length, (byte) ' ');
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(file);
            byte[] trailer = (Base64.getEncoder().encodeToString(signature.sign()) + ' ').getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(trailer, 0, file, zip.length, trailer.length);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return file;
    }
}

/*
 * Runs DownloadManager against a LocalServer that serves bundle updates, with the app's server URL
 * pointed at it. Before each test, start installs the routes, starts the server, opens a page for
 * an activity context, and notes the bundle directory and the partial-download file in the cache
 * directory. It also fakes the data partition's free space through ShadowStatFs, and stop shuts
 * the server after each test. The Callback class records every callback, and its await idles the
 * main looper until a first status arrives. The tests cover a stale partial file, a second start
 * while one is running, resuming, a server that ignores ranges, lack of space and a failed
 * integrity check.
 */
package com.ralsalor.androidgap.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.ralsalor.androidgap.CordovaPage;
import com.ralsalor.androidgap.bootstrap.AndroidGapManager;
import com.ralsalor.common.ConfigStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import localserver.BundleRoutes;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import yxoteagt.B;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final LocalServer server = LocalServer.create(0);
    private Context context;
    private File bundle;
    /** Where DownloadTask keeps the download. */
    private File download;

    /**
     * The constructor exists to declare the checked exception that the server field's initializer
     * can throw, which Java requires of every constructor.
     */
    public DownloadManagerTest() throws Exception {
    }

    @Before
    public void start() throws Exception {
        BundleRoutes.install(server);
        server.start();
        CordovaPage page = new CordovaPage();
        context = page.activity;
        AndroidGapManager.requireInstance().setServerUrl(new URL(server.url() + BundleRoutes.PREFIX));
        bundle = new File(ConfigStore.getInstance().getBundlePath());
        // Must be the file DownloadTask writes to, since tests plant partial downloads there and
        // check that it is removed.
        download = new File(ConfigStore.getInstance().getCacheDir() + B.a(8799) + B.a(8800));
        // 10,000 blocks with 5,000 free and available, so the space check passes; the test that
        // needs a full disk registers zero instead.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 5_000, 5_000);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void downloadsResumesAndSwapsTheBundle() throws Exception {
        byte[] update = fetch("update.zip");
        // a partial file of another version is not resumed: the download starts again from zero
        Files.write(download.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        Callback first = new Callback();
        // The expected size passed is the real length of the served file; the second start with
        // the same name comes while this one is still running.
        DownloadManager.getInstance().startDownload(context, "update.zip", 2, update.length, 0, first);
        Callback second = new Callback();
        DownloadManager.getInstance().startDownload(context, "update.zip", 2, update.length, 0, second);
        // The refused start reports only this status, and before startDownload returns, since
        // there is no await.
        assertEquals(List.of(DownloadStatus.FAILURE_ALREADY_IN_PROGRESS), second.statuses);

        assertEquals(DownloadStatus.SUCCESS, first.await());
        // The size is reported once as the full file length even though a stale partial file was
        // on disk, so that file was discarded rather than resumed.
        assertEquals(List.of((long) update.length), first.sizes);
        // Progress reaches the callback only for the unzip step, with the done count equal to the
        // file length.
        assertEquals(List.of(DownloadStatus.UNZIP_IN_PROGRESS + " " + update.length), first.progress);
        // The installed index.html now carries the update's text, so the bundle was swapped.
        assertTrue(page().contains("Update update.zip"));
        assertFalse(download.exists());

        // the same version resumes from the bytes already on disk, with the server's rest appended
        byte[] next = fetch("next.zip");
        // Leaves the first half of the next update on disk, e.g. 500 of 1000 bytes, so only the
        // remaining 500 have to come from the server.
        Files.write(download.toPath(), Arrays.copyOf(next, next.length / 2));
        Callback resumed = new Callback();
        DownloadManager.getInstance().startDownload(context, "next.zip", 2, next.length, 0, resumed);
        assertEquals(DownloadStatus.SUCCESS, resumed.await());
        assertTrue(page().contains("Update next.zip"));
        // After the swap the bundle holds only index.html, so no file of the earlier bundle is
        // kept.
        assertArrayEquals(new String[] {"index.html"}, bundle.list());
    }

    @Test
    public void keepsACutDownloadAndStartsAgainWhenTheServerIgnoresTheRange() throws Exception {
        byte[] update = fetch("cut.zip");
        // a server that answers every request with the body set here, whole, and no range support
        AtomicReference<byte[]> body = new AtomicReference<>(Arrays.copyOf(update, update.length / 10));
        // Every request gets status 200 and the same body, whatever Range it asks for.
        server.register("/plain/", exchange -> LocalServer.send(exchange, 200, "application/zip", body.get()));
        AndroidGapManager.requireInstance().setServerUrl(new URL(server.url() + "/plain/"));

        // the connection ends early: the download fails and keeps what came for a resume
        Callback cut = new Callback();
        DownloadManager.getInstance().startDownload(context, "cut.zip", 4, update.length, 0, cut);
        assertEquals(DownloadStatus.FAILURE_DOWNLOADING, cut.await());
        // The bytes that arrived, 100 in the example, stay in the download file.
        assertEquals(update.length / 10, download.length());

        // the resume gets the whole file instead of the rest, and it replaces the partial one
        body.set(update);
        Callback whole = new Callback();
        // The server now sends the whole zip with 200 to the range request, so the download must
        // start the file over; appending to the kept bytes would give 1100 bytes against an
        // expected 1000.
        DownloadManager.getInstance().startDownload(context, "cut.zip", 4, update.length, 0, whole);
        assertEquals(DownloadStatus.SUCCESS, whole.await());
        assertTrue(page().contains("Update cut.zip"));
    }

    @Test
    public void refusesWithoutSpaceAndStopsAtTheSignatureAlgorithm() throws Exception {
        byte[] update = fetch("update.zip");
        // Zero free and available blocks make the space check fail before any download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 0, 0);
        Callback full = new Callback();
        DownloadManager.getInstance().startDownload(context, "update.zip", 3, update.length, 0, full);
        // This failure also arrives before startDownload returns, with no other status.
        assertEquals(List.of(DownloadStatus.FAILURE_NOT_ENOUGH_SPACE), full.statuses);

        // with the server's key kept, the check stops at KeyFactory's hidden algorithm name (B.a(8822))
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 5_000, 5_000);
        // The key is fetched through the "../" form of fetch, which maps to the routes' prefix
        // instead of the update path.
        ConfigStore.getInstance().setValue("publicKey", new String(fetch("../key"), StandardCharsets.US_ASCII));
        Callback signed = new Callback();
        DownloadManager.getInstance().startDownload(context, "update.zip", 3, update.length, 0, signed);
        // After the integrity failure the download file is gone and the page holds no update text,
        // so nothing was installed.
        assertEquals(DownloadStatus.FAILURE_INTEGRITY, signed.await());
        assertFalse(download.exists());
        assertFalse(page().contains("Update"));
    }

    /**
     * Update files come from the configured base URL plus a fixed path; a name starting with "../"
     * goes to the server's route prefix with those three characters dropped, so "../key" becomes
     * server URL + PREFIX + "key".
     */
    private byte[] fetch(String file) throws Exception {
        String url = ConfigStore.getInstance().getBaseUrl() + B.a(8624) + file;
        try (InputStream in = new URL(file.startsWith("../") ? server.url() + BundleRoutes.PREFIX + file.substring(3) : url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Reads the installed index.html as UTF-8, so the tests can tell which bundle is in place.
     */
    private String page() throws Exception {
        return new String(Files.readAllBytes(new File(bundle, "index.html").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Uses copy-on-write lists because the download reports from other threads while the test
     * thread reads the lists.
     */
    private static final class Callback implements DownloadCallback {
        final List<DownloadStatus> statuses = new CopyOnWriteArrayList<>();
        final List<Long> sizes = new CopyOnWriteArrayList<>();
        final List<String> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onStatus(DownloadStatus status) {
            statuses.add(status);
        }

        @Override
        public void onSize(long size) {
            sizes.add(size);
        }

        @Override
        public void onProgress(DownloadStatus status, long total, long done) {
            // Records the status and the done count joined by a space; the total is not kept.
            progress.add(status + " " + done);
        }

        /**
         * Tries up to 2000 times at 10 ms, idling the main looper each turn, and returns the first
         * status; if none arrived, get(0) throws IndexOutOfBoundsException.
         */
        DownloadStatus await() throws Exception {
            for (int i = 0; i < 2000 && statuses.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return statuses.get(0);
        }
    }
}

package io.fabric.sdk.android.a.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event-file pipeline a.d: events written, rolled over, batched, deleted once sent. */
@RunWith(RobolectricTestRunner.class)
public class EventFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> rolled = new ArrayList<>();

    /** Events of 8 bytes a record, at most 20 bytes a working file, 2 waiting files kept. */
    private b<String> files() {
        g storage = new g(app, folder.getRoot(), "working", "to-send");
        b<String> files = new b<String>(app, event -> event.getBytes(StandardCharsets.UTF_8),
                () -> 1000L, storage, 2) {
            @Override
            protected String a() {
                return "events-" + c.currentTimeMillis() + "-" + rolled.size();
            }

            @Override
            protected int c() {
                return 20;
            }
        };
        files.a(rolled::add);
        return files;
    }

    @Test
    public void eventsRollOverAndAreDeletedOnceSent() throws Exception {
        b<String> files = files();
        files.a("event-1");
        files.a("event-2");
        assertTrue(files.e().isEmpty());

        files.a("event-3");

        assertEquals(List.of("events-1000-0"), rolled);
        List<File> batch = files.e();
        assertEquals("event-1\nevent-2\n", new String(Files.readAllBytes(batch.get(0).toPath()), StandardCharsets.UTF_8));
        files.a(batch);
        assertTrue(files.e().isEmpty());
        assertEquals("event-3\n", new String(Files.readAllBytes(new File(folder.getRoot(), "working").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void cleanupKeepsTheNewestWaitingFiles() throws Exception {
        b<String> files = files();
        for (int n = 0; n < 3; n++) {
            files.a("event-" + n);
            assertTrue(files.d());
        }
        assertFalse(files.d());

        files.g();

        assertEquals("events-1000-1", files.e().get(0).getName());
        files.a(files.e());
        assertEquals("events-1000-2", files.e().get(0).getName());
    }

    @Test
    public void timedRollOverWithNothingToRollStopsItsTimer() {
        List<String> calls = new ArrayList<>();
        new i(app, new e() {
            @Override
            public void flush() {
            }

            @Override
            public boolean c() {
                calls.add("roll");
                return false;
            }

            @Override
            public void d() {
                calls.add("stop");
            }
        }).run();

        assertEquals(List.of("roll", "stop"), calls);
    }
}

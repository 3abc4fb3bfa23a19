/*
 * Each test builds a fresh events manager over its own temporary folder, with a clock fixed at
 * 1000, a working file named "working" and a waiting store named "to-send". Events are appended to
 * the working file until a write would pass the size limit. The manager then rolls the working
 * file into the waiting store and calls the listener with the new name. Batches are read from the
 * waiting store and removed with deleteSentFiles. The last test drives TimedRollOverRunnable with
 * a recording strategy instead of a manager.
 */
package io.fabric.sdk.android.services.events;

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

/** The event-file pipeline: events written, rolled over, batched, deleted once sent. */
@RunWith(RobolectricTestRunner.class)
public class EventFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> rolled = new ArrayList<>();

    /** Events of 8 bytes a record, at most 20 bytes a working file, 2 waiting files kept. */
    private EventsFilesManager<String> files() {
        FileEventsStorage storage = new FileEventsStorage(app, folder.getRoot(), "working", "to-send");
        EventsFilesManager<String> files = new EventsFilesManager<String>(app, event -> event.getBytes(StandardCharsets.UTF_8),
                () -> 1000L, storage, 2) {
            @Override
            protected String nextRollOverFileName() {
                // The clock supplied above always returns 1000, so the number of roll-overs seen
                // so far keeps names distinct and predictable: the first is events-1000-0, the
                // second events-1000-1.
                return "events-" + clock.currentTimeMillis() + "-" + rolled.size();
            }

            @Override
            protected int getMaxByteSizePerFile() {
                return 20;
            }
        };
        // The listener receives each rolled file's name; this list both feeds the counter in
        // nextRollOverFileName and lets tests assert which roll-overs happened.
        files.registerRollOverListener(rolled::add);
        return files;
    }

    @Test
    public void eventsRollOverAndAreDeletedOnceSent() throws Exception {
        EventsFilesManager<String> files = files();
        files.writeEvent("event-1");
        files.writeEvent("event-2");
        // Two 8-byte records make 16 bytes, still within the 20-byte limit, so nothing has been
        // rolled and the batch is empty.
        assertTrue(files.getBatchOfFilesToSend().isEmpty());

        // 16 + 8 = 24 would pass 20, so the working file holding event-1 and event-2 is rolled
        // first and event-3 starts a new working file.
        files.writeEvent("event-3");

        assertEquals(List.of("events-1000-0"), rolled);
        List<File> batch = files.getBatchOfFilesToSend();
        assertEquals("event-1\nevent-2\n", new String(Files.readAllBytes(batch.get(0).toPath()), StandardCharsets.UTF_8));
        files.deleteSentFiles(batch);
        assertTrue(files.getBatchOfFilesToSend().isEmpty());
        assertEquals("event-3\n", new String(Files.readAllBytes(new File(folder.getRoot(), "working").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void cleanupKeepsTheNewestWaitingFiles() throws Exception {
        EventsFilesManager<String> files = files();
        for (int n = 0; n < 3; n++) {
            files.writeEvent("event-" + n);
            // Each roll succeeds because the working file has just been given an event, producing
            // events-1000-0, -1 and -2 in that order.
            assertTrue(files.rollFileOver());
        }
        // The working file is empty after the last roll, so there is nothing to roll and false
        // comes back.
        assertFalse(files.rollFileOver());

        files.trimWaitingFiles();

        // With three waiting files and a limit of 2, trimming dropped the oldest, events-1000-0,
        // so events-1000-1 heads the batch.
        assertEquals("events-1000-1", files.getBatchOfFilesToSend().get(0).getName());
        files.deleteSentFiles(files.getBatchOfFilesToSend());
        // After deleting the first batch, events-1000-2 remains, so that batch did not include it.
        assertEquals("events-1000-2", files.getBatchOfFilesToSend().get(0).getName());
    }

    @Test
    public void timedRollOverWithNothingToRollStopsItsTimer() {
        List<String> calls = new ArrayList<>();
        new TimedRollOverRunnable(app, new EventsStrategy() {
            @Override
            public void flush() {
            }

            @Override
            public boolean rollFileOver() {
                calls.add("roll");
                return false;
            }

            @Override
            public void cancelTimedRollOver() {
                calls.add("stop");
            }
        }).run();

        // The order matters: the runnable tries a roll first, and only because it reported nothing
        // to roll does it stop the timer.
        assertEquals(List.of("roll", "stop"), calls);
    }
}

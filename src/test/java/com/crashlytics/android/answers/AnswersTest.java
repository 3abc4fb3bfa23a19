/*
 * Exercises Answers end to end under Robolectric against a KitServer. startApp runs the init
 * provider and polls until the kit has a live sender, and the helpers read the strategy's failure
 * logs to learn which events arrived. The tests cover submitted and lifecycle events, a rollover
 * that uploads a waiting file, attribute limits and sampling.
 */
package com.crashlytics.android.answers;

import static com.crashlytics.android.KitServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.crashlytics.android.CrashlyticsInitProvider;
import com.crashlytics.android.KitServer;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Currency;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import strings.StringTable;

/** The analytics kit as the app starts it (the init provider starts Crashlytics, and Answers with it). */
@RunWith(RobolectricTestRunner.class)
public class AnswersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is made for each test: startServer creates it, and stopServer stops it and
     * restores the uncaught-exception handler, so no test reuses another's server.
     */
    private KitServer server;

    @Before
    public void startServer() throws Exception {
        server = new KitServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and waits until the kit has taken its settings: events enabled, a sender set. */
    private Answers startApp() throws InterruptedException {
        Robolectric.setupContentProvider(CrashlyticsInitProvider.class);
        // Each link is null-checked in order, so polling never throws while the kit is still
        // starting; every call reads Answers.getInstance() again.
        await(() -> Answers.getInstance() != null && Answers.getInstance().controller != null
                && Answers.getInstance().controller.eventProcessor.eventsStrategy instanceof EnabledEventsStrategy
                && ((EnabledEventsStrategy) Answers.getInstance().controller.eventProcessor.eventsStrategy).fileSender != null);
        return Answers.getInstance();
    }

    /**
     * The events that reached the events file: its write stops at the hidden charset (entry 7391),
     * and the strategy logs each such event with the failure.
     */
    private static List<String> eventsStoppedAtTheCharset() {
        // Keeps only the entries under the table's tag whose throwable is an
        // UnsupportedEncodingException with exactly the expected message, and returns their text
        // in log order.
        return ShadowLog.getLogsForTag(StringTable.get(384)).stream()
                .filter(log -> log.throwable instanceof UnsupportedEncodingException
                        && StringTable.get(7391).equals(log.throwable.getMessage()))
                .map(log -> log.msg)
                .collect(Collectors.toList());
    }

    /**
     * Returns true only if one logged event contains every part; parts spread over two events do
     * not count. For example, logged("tea", "EUR") fails when tea and EUR appear in different
     * messages.
     */
    private static boolean logged(String... parts) {
        for (String event : eventsStoppedAtTheCharset()) {
            boolean all = true;
            for (String part : parts) {
                all &= event.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void submittedEventsStopAtTheHiddenCharsetAndARollOverUploadsThenDeletesTheWaitingFiles() throws Exception {
        Answers answers = startApp();

        answers.submitEvent(new PurchaseEvent().putItemName("tea").putItemPrice(new BigDecimal("2.50"))
                .putCurrency(Currency.getInstance("EUR")));
        answers.submitEvent(new AddToCartEvent().putItemId("sku-7"));
        answers.submitEvent(new LoginEvent().putMethod("password"));
        answers.submitEvent(new CustomEvent().putContentName("news"));
        answers.submitEvent(new PredefinedEvent("level-up").putCustomAttribute("stars", 3).putCustomAttribute("mood", "calm"));

        // The test expects the price 2.50 to appear as 2500000, scaled by 1,000,000, alongside the
        // PREDEFINED type. Awaiting all five events keeps the later steps from racing the submits.
        await(() -> logged("PREDEFINED", "tea", "2500000", "EUR") && logged("sku-7") && logged("password")
                && logged("news") && logged("CUSTOM", "level-up", "stars=3", "mood=calm"));

        // A file waiting in the send folder and a working file, one event a line as the transform makes it.
        SessionMetadata metadata = new SessionMetadataCollector(app, new io.fabric.sdk.android.services.common.IdManager(app), "1", "1.0").build();
        String line = new SessionEventJsonTransform()
                .toJson(SessionEvent.predefinedEvent(new PurchaseEvent().putItemName("tea")).build(metadata)).toString();
        File events = new io.fabric.sdk.android.services.persistence.KitFileStore(answers).getFilesDir();
        File waiting = new File(new File(events, StringTable.get(240)), "events-1");
        // Files.write creates no parent directories, so the send subfolder must already exist once
        // the kit has started; each file gets one line ending in a newline.
        Files.write(waiting.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(events, StringTable.get(239)).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));

        // The working file rolls over (an empty one would not), and the strategy sends what waits.
        answers.controller.eventProcessor.sendEvents();

        // The waiting file disappears only after the strategy has dealt with it, so this await
        // makes the check below run after the upload.
        await(() -> !waiting.exists());
        String received = get("/kits/events");
        // Passing received as the message shows the server's record if the check fails; the record
        // must contain both the file name and the event content.
        assertTrue(received, received.contains("\"name\":\"events-1\"") && received.contains("tea"));
    }

    @Test
    public void theInstallAndTheActivityLifecycleBecomeEvents() throws Exception {
        startApp();

        // The install event at the first start, and the launch kept.
        await(() -> logged("INSTALL"));
        // getBoolean defaults to false here, so a missing key fails the check just as a false
        // value would.
        assertTrue(app.getSharedPreferences(StringTable.get(160), Context.MODE_PRIVATE).getBoolean(StringTable.get(161), false));

        // setup drives the activity through create, start and resume, and pause then stop add the
        // last two callbacks.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();

        for (String type : new String[] {"START", "RESUME", "PAUSE", "STOP"}) {
            await(() -> logged(type, Activity.class.getName()));
        }
    }

    @Test
    public void limitsTruncateByLengthAndRefuseByCount() {
        LimitValidator validator = new LimitValidator(5, 2, false);
        Attributes attributes = new Attributes(validator);

        attributes.putString("a", "123456789");
        attributes.putString("b", "x");
        attributes.putString("c", "y");
        // The test expects c to be refused once two keys are held, while a, which is already
        // present, is replaced by z.
        attributes.putString("a", "z");

        assertEquals(2, attributes.values.size());
        assertEquals("z", attributes.values.get("a"));
        assertEquals("12345", validator.truncate("123456789"));

        // An event's custom attributes go through its validator: 20 at most.
        PredefinedEvent event = new PredefinedEvent("many");
        // i runs from 0 to 20 inclusive, which makes 21 puts, so one must be refused for the size
        // to end at 20.
        for (int i = 0; i <= 20; i++) {
            event.putCustomAttribute("k" + i, i);
        }
        assertEquals(20, event.getCustomAttributes().size());
    }

    @Test
    public void samplingDropsOnlyLifecycleEventsOutsideTheSample() {
        SamplingEventFilter filter = new SamplingEventFilter(2);
        // The sample is taken by the hash of the metadata's third value: "a" is odd, "b" even.
        SessionMetadata outside = new SessionMetadata("m", "i", "a", null, null, null, null, null, null, null, "1", "1.0");
        SessionMetadata inside = new SessionMetadata("m", "i", "b", null, null, null, null, null, null, null, "1", "1.0");

        assertTrue(filter.shouldDropEvent(new SessionEvent.Builder(SessionEvent.Type.START).build(outside)));
        assertFalse(filter.shouldDropEvent(new SessionEvent.Builder(SessionEvent.Type.START).build(inside)));
        // The same outside metadata keeps a PREDEFINED event, so whether an event is dropped
        // depends on its type as well as its metadata.
        assertFalse(filter.shouldDropEvent(new SessionEvent.Builder(SessionEvent.Type.PREDEFINED).build(outside)));
    }
}

/*
 * Checks that a session ends only after the app stays in the background long enough. Robolectric's
 * paused main looper advances the time, and Analytics log lines are counted by event name.
 */
package com.ralsalor.wlclient.core;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.ralsalor.common.Analytics;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    @Test
    public void aSessionEndsOnlyAfterStayingInTheBackground() {
        // Analytics is initialised before the tracker, since the assertions count what Analytics
        // logs.
        Analytics.init(RuntimeEnvironment.getApplication());
        SessionTracker.initialize(RuntimeEnvironment.getApplication());
        SessionTracker tracker = SessionTracker.getInstance();
        tracker.onAppForeground();
        tracker.onAppBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tracker.onAppForeground();
        // The return at 200 ms cancels the end, because an end due within 200 ms would already
        // have fired. The second background below fires within 600 ms, so the end delay is above
        // 200 and at most 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Two foregrounds give only one event 6769, because a return within the window is not
        // counted again.
        assertEquals(1, events(StringTable.get(6769)));
        assertEquals(0, events(StringTable.get(6754)));

        tracker.onAppBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, events(StringTable.get(6754)));
    }

    private static long events(String name) {
        // The name plus a space must begin the message, so an event name that is a prefix of
        // another is not miscounted.
        return ShadowLog.getLogsForTag(Analytics.class.getSimpleName()).stream()
            .filter(log -> log.msg.startsWith(name + ' ')).count();
    }
}

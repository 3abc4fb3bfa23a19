/*
 * Builds the notification handler activity with an intent shaped like the one a notification
 * carries, and checks that it finishes and starts MainActivity with the same action and extras. A
 * second intent, delivered through newIntent, must be passed on the same way, with its
 * PushNotification parcel intact. tap builds both intents: a PushNotification under entry 1273 and
 * a text extra under entry 1274.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.PushNotification;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.PushUtils;
import com.ralsalor.androidgap.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import yxoteagt.B;

/** A tap on a notification: the handler gets the content intent, hands it to MFPPush and finishes. */
@RunWith(RobolectricTestRunner.class)
public class MFPPushNotificationHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The notification's intent as the service builds it (handleIntent). */
    private Intent tap(String action, String alert) throws Exception {
        PushNotification notification = new PushNotification(new JSONObject().put("alert", alert));
        // The handler is the target class and the caller picks the action, so one helper serves
        // both the open action and a button action.
        return new Intent(action).setClass(app, MFPPushNotificationHandler.class)
            .putExtra(B.a(1273), notification).putExtra(B.a(1274), "extra of " + alert);
    }

    @Test
    public void aTapOpensTheHandlerWhichHandsTheIntentOnAndFinishes() throws Exception {
        // The open action is the app's intent prefix followed by entry 1272.
        String open = PushUtils.getIntentPrefix(app) + B.a(1272);
        ActivityController<MFPPushNotificationHandler> handler =
            Robolectric.buildActivity(MFPPushNotificationHandler.class, tap(open, "first")).setup();
        assertTrue(handler.get().isFinishing());
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // intent started by newIntent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(open, opened.getAction());
        assertEquals("extra of first", opened.getStringExtra(B.a(1274)));

        // A second tap with the action button reaches the running handler through newIntent.
        handler.newIntent(tap("button", "second"));
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals("button", opened.getAction());
        assertEquals("second", ((PushNotification) opened.getParcelableExtra(B.a(1273))).getAlert());
    }
}

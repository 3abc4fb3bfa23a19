package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;
import localserver.PushRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yxoteagt.B;

/**
 * The service given data messages. Showing a notification stops where the service asks for the
 * NotificationManager by its hidden name (B.a(1216)): the system gives no service under the token.
 */
@RunWith(RobolectricTestRunner.class)
public class MFPPushNewIntentServiceTest {
    private final MFPPushNewIntentService service = Robolectric.setupService(MFPPushNewIntentService.class);
    private final SharedPreferences prefs = service.getSharedPreferences(B.a(1277), Context.MODE_PRIVATE);

    private void receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("sender@push").setData(data).build());
    }

    /** A shown message: recorded, then the notification's build stops at the hidden service name. */
    private void show(String id, String alert) {
        receive(B.a(1296), id, "type", "message", "alert", alert);
        NullPointerException stop = assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("buildAndNotify", stop.getStackTrace()[0].getMethodName());
    }

    @Test
    public void aDataMessageIsBroadcastRecordedAndBuiltUpToTheNotificationManager() throws Exception {
        show("n1", "Hello");
        assertEquals(1, prefs.getInt(B.a(1278), 0));
        JSONObject recorded = new JSONObject(prefs.getString(B.a(1279) + 1, null));
        assertEquals("Hello", recorded.getString("alert"));
        assertEquals("n1", recorded.getString(B.a(1287)));
        recorded.getInt(B.a(1290));

        receive(B.a(1296), "n2", "alert", "no type");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no type", new JSONObject(prefs.getString(B.a(1279) + 2, null)).getString("alert"));
    }

    @Test
    public void aRemoteCancelRemovesTheRecordItNamesAndKeepsTheOthers() throws Exception {
        show("n1", "first");
        show("n2", "second");
        NullPointerException stop = assertThrows(NullPointerException.class, () -> receive(B.a(1293), B.a(1294), B.a(1296), "n1"));
        assertEquals("cancelNotifications", stop.getStackTrace()[0].getMethodName());
        assertNull(prefs.getString(B.a(1279) + 1, null));

        show("n3", "third");
        assertEquals("n2", new JSONObject(prefs.getString(B.a(1279) + 2, null)).getString(B.a(1287)));
        assertEquals("n3", new JSONObject(prefs.getString(B.a(1279) + 3, null)).getString(B.a(1287)));
    }

    @Test
    public void theBigPictureIsDownloadedFromTheUrlThatTheStyleNames() throws Exception {
        LocalServer server = LocalServer.create(0);
        PushRoutes.install(server);
        server.start();
        try {
            Bitmap picture = service.new BitmapDownloadTask().execute(server.url() + PushRoutes.PREFIX + "image?width=6&height=4&color=3366cc").get();
            assertEquals(6, picture.getWidth());
            assertEquals(4, picture.getHeight());
            assertNull(service.new BitmapDownloadTask().execute(server.url() + "/none").get());
        } finally {
            server.stop();
        }
    }
}

package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.PushNotification;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.PushUtils;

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
 * The service given data messages. The service sends a message's broadcast under one hidden entry
 * (B.a(1297), its extra under 1298) and its handler takes only the action of another (1269, 1270);
 * the stand-in gives them different tokens, so a shown message stops there, unrecorded. A remote
 * cancel reads the records under entries of its own (1283 to 1285), as a record writer would store
 * them, and stops where it asks for the NotificationManager by its hidden name (B.a(1289)).
 */
@RunWith(RobolectricTestRunner.class)
public class MFPPushNewIntentServiceTest {
    private final MFPPushNewIntentService service = Robolectric.setupService(MFPPushNewIntentService.class);

    private void receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("sender@push").setData(data).build());
    }

    /** A record of a message with the given id, as the service writes it. */
    private static String record(String id) throws Exception {
        return new PushNotification(new JSONObject().put(B.a(1296), id).put("alert", "about " + id)).toJson().toString();
    }

    @Test
    public void aDataMessageIsBroadcastWithItsNotificationAndStopsAtTheHandlersAction() throws Exception {
        receive(B.a(1296), "n1", "type", "message", "alert", "Hello");
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(service.getApplication()).getBroadcastIntents().get(0);
        assertEquals(PushUtils.getIntentPrefix(service) + B.a(1297), sent.getAction());
        assertEquals("Hello", ((PushNotification) sent.getParcelableExtra(B.a(1298))).getAlert());
        assertNull(service.getSharedPreferences(B.a(1277), Context.MODE_PRIVATE).getString(B.a(1279) + 1, null));
    }

    @Test
    public void aRemoteCancelRemovesTheRecordItNamesAndKeepsTheOthers() throws Exception {
        SharedPreferences records = service.getSharedPreferences(B.a(1283), Context.MODE_PRIVATE);
        records.edit().putInt(B.a(1284), 2).putString(B.a(1285) + 1, record("n1")).putString(B.a(1285) + 2, record("n2")).commit();
        NullPointerException stop = assertThrows(NullPointerException.class, () -> receive(B.a(1293), B.a(1294), B.a(1296), "n1"));
        assertEquals("cancelNotifications", stop.getStackTrace()[0].getMethodName());
        assertNull(records.getString(B.a(1285) + 1, null));
        assertEquals("n2", new JSONObject(records.getString(B.a(1285) + 2, null)).getString(B.a(1287)));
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

/*
 * Tests PushClient against the push routes installed on a ClientServer's local server. execute
 * sends a POST with a timeout argument of 30 and the given extras. It turns the listener's two
 * callbacks into a CompletableFuture: the expected callback completes it with the message, and the
 * other fails it with an AssertionError. ClientServer.await then yields the message, so a call
 * that lands in the wrong callback fails the test.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.internal.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushMessage;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushMessageImpl;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.response.PushResponseListener;
import com.ralsalor.wlclient.ClientServer;

import java.util.concurrent.CompletableFuture;

import localserver.PushRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PushClient's request to the push server stand-in, with its token from the client runtime's server. */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {
    private final ClientServer client;

    /**
     * JUnit builds a new instance for each test, so each test gets its own ClientServer with the
     * push routes installed on it.
     */
    public PushClientTest() throws Exception {
        client = new ClientServer();
        PushRoutes.install(client.server);
    }

    @After
    public void stop() {
        // Stops the server after every test, so no server outlives its test.
        client.server.stop();
    }

    private PushMessageImpl execute(String path, JSONObject extras, boolean success) throws Exception {
        CompletableFuture<PushMessage> result = new CompletableFuture<>();
        // The url is the local server's address, the routes' prefix, then the path, which may
        // carry a query such as status=404.
        PushClient request = PushClient.create(RuntimeEnvironment.getApplication(), client.server.url() + PushRoutes.PREFIX + path, "POST", 30);
        request.setExtras(extras);
        request.setCallback(new PushResponseListener() {
            @Override
            public void onSuccess(PushMessage message) {
                if (success) {
                    result.complete(message);
                } else {
                    result.completeExceptionally(new AssertionError(message.toString()));
                }
            }

            @Override
            public void onFailure(PushMessage message, Throwable cause, Object details) {
                if (success) {
                    result.completeExceptionally(new AssertionError(message.toString()));
                } else {
                    result.complete(message);
                }
            }
        });
        request.execute();
        // Blocks until one of the callbacks completes the future; an AssertionError completion
        // comes out of the await here.
        return (PushMessageImpl) ClientServer.await(result);
    }

    @Test
    public void executeGivesTheStatusAndBodyToOnSuccess() throws Exception {
        // The route echoes the extras back: the body field holds deviceId d1, and the raw body
        // text parses to the same JSON as getExtras.
        PushMessageImpl message = execute("devices", new JSONObject().put("deviceId", "d1"), true);
        assertEquals(200, message.getStatusCode());
        assertEquals("d1", message.getExtras().getJSONObject("body").getString("deviceId"));
        assertEquals(message.getExtras().toString(), new JSONObject(message.getBodyText()).toString());
        // A successful reply is expected to carry no message.
        assertNull(message.getMessage());
    }

    @Test
    public void executeGivesAnErrorStatusToOnFailure() throws Exception {
        // status=404 makes the route answer 404, which PushClient reports through onFailure with
        // the status code kept.
        assertEquals(404, execute("devices?status=404", null, false).getStatusCode());
    }
}

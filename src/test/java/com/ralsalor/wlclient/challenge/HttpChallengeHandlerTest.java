/*
 * Checks that HttpChallengeHandler.sendRequest reaches the server with its parameters and passes
 * the reply to onSuccess, where the reply's JSON echoes the parameter and the app key.
 * checkResponse returns false and handleResult does nothing, so only the request and reply path is
 * exercised.
 */
package com.ralsalor.wlclient.challenge;

import static org.junit.Assert.assertEquals;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.ClientServer;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class HttpChallengeHandlerTest {
    private ClientServer client;

    @Before
    public void start() throws Exception {
        client = new ClientServer();
    }

    @After
    public void stop() {
        client.server.stop();
    }

    @Test
    public void sendsAFormWithTheAppKeyAndHandsTheReplyOn() throws Exception {
        CompletableFuture<HttpResponse> reply = new CompletableFuture<>();
        HttpChallengeHandler handler = new HttpChallengeHandler("realm") {
            @Override
            public boolean checkResponse(HttpResponse response) {
                return false;
            }

            @Override
            public void handleResult(HttpResponse response) {
            }

            @Override
            public void onSuccess(HttpResponse response) {
                reply.complete(response);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                reply.completeExceptionally(new AssertionError(error.toString()));
            }
        };
        // One parameter, answer=42, is sent, and the reply is expected to echo it back as JSON.
        handler.sendRequest("/challenge", Collections.singletonMap("answer", "42"), null, -1, StringTable.get(4262));
        JSONObject json = ClientServer.await(reply).getJson();
        assertEquals("42", json.getString("answer"));
        // The app key was not among the parameters passed, so its presence shows that sendRequest
        // adds it from ConfigStore.
        assertEquals(ConfigStore.getInstance().getAppKey(), json.getString("appKey"));
    }
}

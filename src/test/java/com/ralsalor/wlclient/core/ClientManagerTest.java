/*
 * Tests the ClientManager that ClientServer sets up. The tests cover the server URL and default
 * handler after init, lookup of an added JSON handler, a stored token kept across init, and
 * heartbeats that are logged only once an activity is in the foreground.
 */
package com.ralsalor.wlclient.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.wlclient.ClientServer;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.handlers.PromptChallengeHandler;
import com.ralsalor.wlclient.ui.UIActivity;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {
    private ClientServer client;

    @Before
    public void start() throws Exception {
        client = new ClientServer();
    }

    @After
    public void stop() {
        // The interval goes back to 0 before the server stops, so a report interval set by one
        // test is not left running into the next.
        ClientManager.getInstance().setReportInterval(0);
        client.server.stop();
    }

    @Test
    public void initKeepsTheServerUrlAndTheDefaultHandlers() {
        ClientManager manager = ClientManager.getInstance();
        // The configured URL must begin with the prefixed base that url("") returns.
        assertTrue(manager.getServerUrl().toString().startsWith(client.url("")));
        // Without any addHandler call, init has already put a PromptChallengeHandler on this
        // realm.
        assertTrue(manager.getHandler(StringTable.get(6591)) instanceof PromptChallengeHandler);
        JsonChallengeHandler own = new JsonChallengeHandler("own") {
            @Override
            public void handleResult(JSONObject response) {
            }
        };
        manager.addHandler(own);
        assertSame(own, manager.getJsonChallengeHandler("own"));
        // Lookups are split by handler kind: the same name finds the JSON handler but no HTTP
        // handler.
        assertNull(manager.getHttpChallengeHandler("own"));
    }

    @Test
    public void storedTokenOutlivesANewInit() {
        ClientManager.getInstance().storeToken("kept");
        // A second init must not clear what storeToken saved.
        ClientManager.init(RuntimeEnvironment.getApplication());
        assertEquals("kept", ClientManager.getInstance().getStoredToken());
    }

    @Test
    public void sendsSignedHeartbeatsOnlyWhileInTheForeground() throws Exception {
        client.register();
        ClientSettings.setConfig(ClientSettings.Config.DEBUG);
        ClientManager.getInstance().setReportInterval(1);
        // For 2.5 seconds no activity is in the foreground, so neither heartbeat log message may
        // appear yet.
        Thread.sleep(2500);
        assertTrue(ShadowLog.getLogsForTag(ClientManager.class.getSimpleName()).stream()
            .noneMatch(log -> log.msg.equals(StringTable.get(370)) || log.msg.startsWith(StringTable.get(369))));
        // Creating and resuming an activity brings the app to the foreground.
        Robolectric.buildActivity(UIActivity.class).setup();
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 100 ms for up to 10 seconds, so a slow first heartbeat does not fail the
        // test while a missing one still does.
        while (ShadowLog.getLogsForTag(ClientManager.class.getSimpleName()).stream()
            .noneMatch(log -> log.msg.equals(StringTable.get(370))) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(ShadowLog.getLogsForTag(ClientManager.class.getSimpleName()).stream()
            .anyMatch(log -> log.msg.equals(StringTable.get(370))));
    }
}

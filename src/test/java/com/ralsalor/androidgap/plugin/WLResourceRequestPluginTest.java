package com.ralsalor.androidgap.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsalor.androidgap.CordovaPage;
import com.ralsalor.androidgap.bootstrap.AndroidGapManager;
import com.ralsalor.wlclient.ClientServer;

import java.net.URL;

import localserver.ClientRoutes;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;
import yxoteagt.B;

@RunWith(RobolectricTestRunner.class)
public class WLResourceRequestPluginTest {
    private final LocalServer server = LocalServer.create(0);
    private CordovaPage page;

    public WLResourceRequestPluginTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aResourceRequestAnswersTheCallbackAndABadOneGivesTheError() throws Exception {
        ClientRoutes.install(server);
        server.start();
        page = new CordovaPage();
        AndroidGapManager.requireInstance().setServerUrl(new URL(server.url() + ClientRoutes.PREFIX));
        String resource = server.url() + ClientRoutes.PREFIX + "protected";

        // the request's keys are read under hidden names; a check and its read use two entries, both are sent
        JSONObject headers = new JSONObject().put("X-Page", "home");
        JSONObject params = new JSONObject().put("q", "1");
        JSONObject request = new JSONObject().put(B.a(7053), resource).put(B.a(7061), "POST")
                .put(B.a(7062), headers).put(B.a(7063), headers).put(B.a(7064), params).put(B.a(7065), params)
                .put(B.a(7068), "a=b").put(B.a(7069), "a=b").put(B.a(7070), "a=b");
        JSONObject answer = result(exec(request), "S");
        assertEquals(200, answer.getInt(B.a(1025)));
        JSONObject json = answer.getJSONObject(B.a(1028));
        assertEquals("POST", json.getString("method"));
        assertEquals("1", json.getJSONObject("body").getString("q"));
        assertEquals("b", json.getJSONObject("body").getString("a"));
        assertEquals(json.toString(), new JSONObject(answer.getString(B.a(1027))).toString());
        assertTrue(answer.getJSONObject(B.a(1031)).toString(), answer.getJSONObject(B.a(1031)).has("content-type"));

        // an error status comes back as the failure object, with the server's code and message
        JSONObject missing = result(exec(new JSONObject().put(B.a(7053), resource + "?status=404").put(B.a(7061), "GET")), "F");
        assertEquals(404, missing.getInt(B.a(1025)));
        assertTrue(missing.has(B.a(1023)) && missing.has(B.a(1024)));

        // a request object without its URL is refused with the plugin's message
        String id = exec(new JSONObject());
        String refused = await(id);
        assertTrue(refused, refused.contains(B.a(7072)));
    }

    @Test
    public void thePageHearsARealmChallengeOfAResourceRequestAndFailsOrCompletesIt() throws Exception {
        ClientRoutes.install(server, ClientServer.ACCOUNT);
        server.start();
        page = new CordovaPage();
        AndroidGapManager.requireInstance().setServerUrl(new URL(server.url() + ClientRoutes.PREFIX));
        JSONObject request = new JSONObject().put(B.a(7053), server.url() + ClientRoutes.PREFIX + "realms/vault/report")
                .put(B.a(7061), "GET");
        String answers = challenge(B.a(6887), new JSONArray().put("vault"));

        // the page's answer handler hears the realm's challenge; its failure is the request's answer
        String declined = exec(request);
        assertTrue(result(answers, "S").has("vault"));
        challenge(B.a(6893), new JSONArray().put("vault").put(false).put("declined"));
        assertEquals("declined", result(declined, "F").getString(B.a(1023)));

        // once the app has logged in to the realm, the page completes the challenge and the request is sent again
        String report = exec(request);
        assertTrue(result(answers, "S").has("vault"));
        ClientServer.login("vault", ClientServer.ACCOUNT);
        challenge(B.a(6895), new JSONArray().put("vault"));
        assertEquals("vault", result(report, "S").getJSONObject(B.a(1028)).getString("realm"));
    }

    private String exec(JSONObject request) throws Exception {
        unread += page.exec("WLResourceRequestPlugin", B.a(1033), new JSONArray().put(request).toString());
        return "WLResourceRequestPlugin" + (++calls);
    }

    private String challenge(String action, JSONArray args) throws Exception {
        unread += page.exec("ChallengeHandlerPlugin", action, args.toString());
        return "ChallengeHandlerPlugin" + (++calls);
    }

    private int calls;
    /** Messages that an exec call handed back, not yet read. */
    private String unread = "";

    /** The JSON object that the page's callback id got, with status S (success) or F (failure). */
    private JSONObject result(String id, String status) throws Exception {
        String message = await(id);
        assertTrue(message, message.startsWith(status));
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    /** The page's message for callback id; the bridge sends each message as its length, a space and the message. */
    private String await(String id) throws Exception {
        for (int i = 0; i < 2000; i++) {
            String messages = unread + page.messages();
            unread = "";
            while (!messages.isEmpty()) {
                int space = messages.indexOf(' ');
                int end = space + 1 + Integer.parseInt(messages.substring(0, space));
                String message = messages.substring(space + 1, end);
                messages = messages.substring(end);
                if (message.split(" ")[1].equals(id)) {
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + id);
    }
}

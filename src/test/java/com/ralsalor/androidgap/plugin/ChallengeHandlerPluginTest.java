/*
 * Drives ChallengeHandlerPlugin through the page's exec bridge, against a LocalServer with the
 * client routes and a single realm. A token fetch through AuthManager makes the server send a
 * challenge. awaitNonce reads the page's messages until the challenge's nonce shows up, and the
 * test then cancels it, answers it with that nonce, or sends a challenge request through the
 * plugin. fetch turns AuthManager's token-or-error callback into a future, and ClientServer.await
 * reads the outcome.
 */
package com.ralsalor.androidgap.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsalor.androidgap.CordovaPage;
import com.ralsalor.androidgap.bootstrap.AndroidGapManager;
import com.ralsalor.wlclient.ClientServer;
import com.ralsalor.wlclient.auth.AuthManager;
import com.ralsalor.wlclient.auth.AuthToken;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;
import com.ralsalor.wlclient.core.TokenCallback;

import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
public class ChallengeHandlerPluginTest {
    /** The credential realm: the stand-in challenges a scope that names it, with a nonce that the answer must hold. */
    private static final String REALM = StringTable.get(6593);
    private final LocalServer server = LocalServer.create(0);
    private CordovaPage page;

    /**
     * Declares the checked exception that the server field's initializer can throw, as Java
     * requires of every constructor.
     */
    public ChallengeHandlerPluginTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void thePageAnswersCancelsAndSendsChallengeRequests() throws Exception {
        ClientRoutes.install(server);
        server.start();
        page = new CordovaPage();
        AndroidGapManager.requireInstance().setServerUrl(new URL(server.url() + ClientRoutes.PREFIX));
        exec(B.a(6885), new JSONArray().put(REALM));

        // the page hears the server's challenge and cancels it
        CompletableFuture<Object> canceled = fetch();
        // The nonce is awaited here only to be sure the challenge reached the page before it is
        // canceled.
        awaitNonce();
        exec(B.a(6891), new JSONArray().put(REALM));
        // The canceled fetch ends in an ErrorResponse whose code is CHALLENGE_HANDLING_CANCELED.
        assertEquals(ErrorType.CHALLENGE_HANDLING_CANCELED.name(), ((ErrorResponse) ClientServer.await(canceled)).getErrorCode());

        // the page submits the credentials that the next challenge asks for
        CompletableFuture<Object> granted = fetch();
        // The nonce read from this second challenge goes back in the answer object, and the
        // granted token carries the realm as its name.
        exec(B.a(6889), new JSONArray().put(REALM).put(new JSONObject().put(StringTable.get(4512), awaitNonce())));
        assertEquals(REALM, ((AuthToken) ClientServer.await(granted)).getName());

        // an answer request goes out with the plugin's hidden method name (B.a(6906)), which sendRequest refuses
        exec(B.a(6887), new JSONArray().put("answers"));
        JSONObject params = new JSONObject().put("answer", "42");
        String refused = exec(B.a(6897), new JSONArray().put("answers").put("challenge")
                .put(new JSONObject().put(B.a(6902), params).put(B.a(6903), params)));
        // The returned text doubles as the assertion message, so a failure shows what came back.
        assertTrue(refused, refused.contains(StringTable.get(4268)));
    }

    private String exec(String action, JSONArray args) throws Exception {
        // The arguments go to the bridge as JSON array text, and whatever the bridge hands back
        // for the call is returned.
        return page.exec("ChallengeHandlerPlugin", action, args.toString());
    }

    private String awaitNonce() throws Exception {
        // Captures the word-character value that follows the quoted key.
        Pattern nonce = Pattern.compile("\"" + StringTable.get(4513) + "\":\"(\\w+)\"");
        StringBuilder messages = new StringBuilder();
        // Messages are appended across tries, so the search always covers everything the page has
        // received; it gives up after 2000 tries at 10 ms.
        for (int i = 0; i < 2000; i++) {
            Matcher found = nonce.matcher(messages.append(page.messages()));
            if (found.find()) {
                return found.group(1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no challenge reached the page: " + messages);
    }

    private static CompletableFuture<Object> fetch() {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Both outcomes complete the same future, with an AuthToken on success or the
        // ErrorResponse on failure, so callers cast to the type the case expects.
        AuthManager.getInstance().fetchEntry(REALM, new TokenCallback() {
            @Override
            public void onToken(AuthToken token) {
                result.complete(token);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                result.complete(error);
            }
        });
        return result;
    }
}

/*
 * Exercises AuthManager against a new ClientServer for each test. The tests cover registration and
 * reading it back, fetching a scope token through the server's challenge, login and sign-out,
 * refusals before registration or while a login runs, and a challenge canceled by its handler.
 * Callback results become CompletableFutures. Where a test reads one with getNow instead of await,
 * the callback must already have run before the call returned.
 */
package com.ralsalor.wlclient.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.common.security.DeviceIdentity;
import com.ralsalor.wlclient.ClientServer;
import com.ralsalor.wlclient.ResultCallback;
import com.ralsalor.wlclient.core.AuthCallback;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.LoginListener;
import com.ralsalor.wlclient.core.TokenCallback;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /** The credential challenge handler's realm: a scope naming it is challenged by the server. */
    private static final String SCOPE = StringTable.get(6593);
    private ClientServer client;

    @Before
    public void start() throws Exception {
        // A new server for every test; stop shuts it down afterwards, so no test talks to another
        // test's server.
        client = new ClientServer();
    }

    @After
    public void stop() {
        client.server.stop();
    }

    @Test
    public void registersAndReadsTheRegistration() throws Exception {
        // The registration answers 201, and after it the client holds a token, which getToken
        // reads.
        assertEquals(201, client.register().getStatusCode());
        String id = AuthManager.getInstance().getToken();
        assertNotNull(id);

        CompletableFuture<HttpResponse> read = new CompletableFuture<>();
        AuthManager.getInstance().fetchRegistration(new ResultCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                read.complete(response);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                read.completeExceptionally(new AssertionError(error.toString()));
            }
        });
        JSONObject registration = ClientServer.await(read).getJson();
        // The registration read back must carry this device's id in the field named by StringTable
        // entry 8451.
        assertEquals(DeviceIdentity.getInstance().getDeviceId(), registration.getString(StringTable.get(8451)));
    }

    @Test
    public void fetchesAScopeTokenThroughAChallengeRound() throws Exception {
        long before = System.currentTimeMillis();
        // fetch blocks until the token arrives, or throws with the error's text.
        AuthToken token = fetch(SCOPE);
        assertEquals(SCOPE, token.getName());
        assertTrue(token.isValid());
        // the server time that the success carried went to ServerTimeHandler
        assertTrue(Math.abs(ConfigStore.getInstance().getServerTime() - System.currentTimeMillis()) < 60_000);
        // With the check above, the stored server time lies within a minute of now and is no more
        // than a minute older than the moment the fetch began.
        assertTrue(ConfigStore.getInstance().getServerTime() >= before - 60_000);
    }

    @Test
    public void logsInThenOut() throws Exception {
        // Logging in and fetching first gives the scope an entry for the sign-out to remove.
        ClientServer.login(SCOPE, ClientServer.ACCOUNT);
        fetch(SCOPE);

        CompletableFuture<Boolean> logout = new CompletableFuture<>();
        // authorize acts as the sign-out here: once it succeeds, getEntry for the scope returns
        // null.
        AuthManager.getInstance().authorize(SCOPE, new AuthCallback() {
            @Override
            public void onSuccess() {
                logout.complete(true);
            }

            @Override
            public void onError(ErrorResponse error) {
                logout.completeExceptionally(new AssertionError(error.toString()));
            }
        });
        assertTrue(ClientServer.await(logout));
        assertEquals(null, AuthManager.getInstance().getEntry(SCOPE));
    }

    @Test
    public void refusesToReadOrSignOutBeforeRegistering() throws Exception {
        // No register call precedes these requests.
        CompletableFuture<ErrorResponse> read = new CompletableFuture<>();
        AuthManager.getInstance().fetchRegistration(new ResultCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                read.completeExceptionally(new AssertionError(response.toString()));
            }

            @Override
            public void onFailure(ErrorResponse error) {
                read.complete(error);
            }
        });
        // getNow(null) yields the error only because fetchRegistration calls onFailure before it
        // returns; a later callback would leave null here and throw NullPointerException.
        assertEquals(ErrorType.APPLICATION_NOT_REGISTERED, read.getNow(null).getErrorType());
        CompletableFuture<ErrorResponse> logout = new CompletableFuture<>();
        AuthManager.getInstance().authorize(SCOPE, new AuthCallback() {
            @Override
            public void onSuccess() {
                logout.completeExceptionally(new AssertionError());
            }

            @Override
            public void onError(ErrorResponse error) {
                logout.complete(error);
            }
        });
        // Signing out before registration fails with AUTHORIZATION_FAILURE, also delivered
        // synchronously.
        assertEquals(ErrorType.AUTHORIZATION_FAILURE, logout.getNow(null).getErrorType());
        // the refusal leaves no sign-out in process
        fetch(SCOPE);
    }

    @Test
    public void aSecondLoginWhileOneRunsIsRefused() throws Exception {
        CompletableFuture<Boolean> first = new CompletableFuture<>();
        CompletableFuture<ErrorResponse> second = new CompletableFuture<>();
        // Both logins pass null credentials, and the second starts while the first is still
        // running.
        AuthManager.getInstance().loginWithCallback(SCOPE, null, listener(first, null));
        AuthManager.getInstance().loginWithCallback(SCOPE, null, listener(null, second));
        // The refusal arrives synchronously, and the first login must still finish, so refusing
        // the second does not disturb it.
        assertEquals(ErrorType.LOGIN_ALREADY_IN_PROCESS, second.getNow(null).getErrorType());
        assertTrue(ClientServer.await(first));
    }

    @Test
    public void aLoginWithAWrongPasswordIsRefusedAndTheNextLoginRuns() throws Exception {
        CompletableFuture<ErrorResponse> refused = new CompletableFuture<>();
        JSONObject wrong = new JSONObject().put("user", "ann").put("password", "guess");
        AuthManager.getInstance().loginWithCallback(SCOPE, wrong, listener(null, refused));
        // The ErrorResponse for the wrong password carries the server's 401 status.
        assertEquals(401, ClientServer.await(refused).getStatusCode());
        // This login would be refused as already in process if the failed login had not been
        // cleared.
        ClientServer.login(SCOPE, ClientServer.ACCOUNT);
    }

    @Test
    public void aCanceledChallengeFailsTheTokenFetch() throws Exception {
        // A handler for this realm that cancels as soon as it receives a challenge; the test
        // relies on this handler, not the realm's default, receiving the challenge.
        JsonChallengeHandler handler = new JsonChallengeHandler(StringTable.get(6591)) {
            @Override
            public void handleResult(JSONObject challenge) {
                cancel();
            }
        };
        // with no challenge yet, a cancel only releases the handler
        handler.cancel();
        // The early cancel must leave the handler able to take the challenge that this fetch
        // brings.
        ClientManager.getInstance().addHandler(handler);
        CompletableFuture<ErrorResponse> result = new CompletableFuture<>();
        AuthManager.getInstance().fetchEntry(StringTable.get(6591), new TokenCallback() {
            @Override
            public void onToken(AuthToken token) {
                result.completeExceptionally(new AssertionError());
            }

            @Override
            public void onFailure(ErrorResponse error) {
                result.complete(error);
            }
        });
        // The cancel is reported through the error code, which is compared with the enum
        // constant's name.
        assertEquals(ErrorType.CHALLENGE_HANDLING_CANCELED.name(), ClientServer.await(result).getErrorCode());
    }

    /**
     * A null future marks the outcome that a call site does not expect; only the other callback
     * should run.
     */
    private static LoginListener listener(CompletableFuture<Boolean> success, CompletableFuture<ErrorResponse> failure) {
        return new LoginListener() {
            @Override
            public void onSuccess() {
                success.complete(true);
            }

            @Override
            public void onError(ErrorResponse error) {
                failure.complete(error);
            }
        };
    }

    /**
     * Fetches the scope's token and blocks for it; a failure becomes an AssertionError carrying
     * the error's text.
     */
    private static AuthToken fetch(String scope) throws Exception {
        CompletableFuture<AuthToken> result = new CompletableFuture<>();
        AuthManager.getInstance().fetchEntry(scope, new TokenCallback() {
            @Override
            public void onToken(AuthToken token) {
                result.complete(token);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                result.completeExceptionally(new AssertionError(error.toString()));
            }
        });
        return ClientServer.await(result);
    }
}

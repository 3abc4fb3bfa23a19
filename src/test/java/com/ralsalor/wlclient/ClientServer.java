/*
 * Brings up a local HTTP server with the client routes and one known account, then re-initialises
 * the ClientManager singleton to point at it. Its wrappers for registration and login turn the
 * client's asynchronous callbacks into a CompletableFuture and wait on it through await. Failures
 * are mapped to an AssertionError carrying the ErrorResponse text, so a caller sees either a
 * result or an exception.
 */
package com.ralsalor.wlclient;

import com.ralsalor.wlclient.auth.AuthManager;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.LoginListener;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import localserver.ClientRoutes;
import localserver.LocalServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Starts the local server with the client routes and points a fresh client runtime at it. */
public final class ClientServer {
    /** The one account whose credentials the server's login accepts. */
    public static final JSONObject ACCOUNT = new JSONObject(Map.of("user", "ann", "password", "secret"));
    public final LocalServer server;

    public ClientServer() throws Exception {
        // The server is created with 0, and its address is always read back through url(), so no
        // test fixes a port.
        server = LocalServer.create(0);
        // Routes are installed before start, so the first request already finds them.
        ClientRoutes.install(server, ACCOUNT);
        server.start();
        // ClientManager is initialised before getInstance is used, and its base URL includes
        // ClientRoutes.PREFIX, the same base that url(path) builds on.
        ClientManager.init(RuntimeEnvironment.getApplication());
        ClientManager.getInstance().setServerUrl(new URL(server.url() + ClientRoutes.PREFIX));
    }

    public String url(String path) {
        return server.url() + ClientRoutes.PREFIX + path;
    }

    /** Registers the client and gives the registration response. */
    public HttpResponse register() throws Exception {
        CompletableFuture<HttpResponse> result = new CompletableFuture<>();
        AuthManager.getInstance().enqueue(new ResultCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                result.complete(response);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                result.completeExceptionally(new AssertionError(error.toString()));
            }
        });
        return await(result);
    }

    /** Logs in to scope with credentials and waits for the login's success. */
    public static void login(String scope, JSONObject credentials) throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        AuthManager.getInstance().loginWithCallback(scope, credentials, new LoginListener() {
            @Override
            public void onSuccess() {
                result.complete(true);
            }

            @Override
            public void onError(ErrorResponse error) {
                result.completeExceptionally(new AssertionError(error.toString()));
            }
        });
        await(result);
    }

    /**
     * Waits at most 20 seconds. A failed future surfaces as ExecutionException whose cause is the
     * AssertionError, and a hang surfaces as TimeoutException.
     */
    public static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }
}

package com.ralsalor.wlclient;

import com.ralsalor.wlclient.auth.AuthManager;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;

import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import localserver.ClientRoutes;
import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;

/** Starts the local server with the client routes and points a fresh client runtime at it. */
public final class ClientServer {
    public final LocalServer server;

    public ClientServer() throws Exception {
        server = LocalServer.create(0);
        ClientRoutes.install(server);
        server.start();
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

    public static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }
}

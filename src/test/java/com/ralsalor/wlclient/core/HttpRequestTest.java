/*
 * Sends HttpRequests to the server's protected route, which echoes the method, scope and
 * parameters as JSON. The tests cover scoped and default-scope sends, resending, error statuses
 * and JSON extraction from a body. The await helper takes any call that accepts a
 * ResponseCallback, blocks on its response, and returns the parsed JSON body.
 */
package com.ralsalor.wlclient.core;

import static org.junit.Assert.assertEquals;

import com.ralsalor.wlclient.ClientServer;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static final String SCOPE = StringTable.get(6593);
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
    public void sendsToAScopedResourceWithTheTokenFetchedOn403() throws Exception {
        // The scope is the path segment after protected/, and the route echoes q=1 back under
        // body.
        HttpRequest request = new HttpRequest(URI.create(client.url("protected/" + SCOPE + "?q=1")), "GET");
        JSONObject json = await(request::send);
        // The echoed scope shows that the request reached the scoped route.
        assertEquals(SCOPE, json.getString("scope"));
        assertEquals("1", json.getJSONObject("body").getString("q"));
        // a second send takes the query as it is now, not added to the first
        request.addQueryParameter("q", "2");
        await(request::send);
        // Worked case: starting from q=1, adding q=2 leaves the query as q=2, not q=1&q=2.
        assertEquals("q=2", request.getUrl().getQuery());
    }

    @Test
    public void readsTheJsonObjectOfABodyWithTextAroundIt() {
        assertEquals(1, new HttpResponse(200, "/*{\"a\":1}*/", null).getJson().optInt("a"));
    }

    @Test
    public void sendsStringAndJsonToTheDefaultScopeWithTheTokenFetchedOn401() throws Exception {
        HttpRequest text = new HttpRequest(URI.create(client.url("protected")), "POST");
        // A POST with a string body; the route reports the method it saw.
        assertEquals("POST", await(callback -> text.sendString("a=b", callback)).getString("method"));
        HttpRequest json = new HttpRequest(URI.create(client.url("protected")), "PUT");
        // The object given to sendJson comes back under body, so k maps to v.
        assertEquals("v", await(callback -> json.sendJson(new JSONObject().put("k", "v"), callback))
            .getJSONObject("body").getString("k"));
    }

    @Test
    public void resendsOnConflictAndReportsAnErrorStatus() throws Exception {
        HttpRequest busy = new HttpRequest(URI.create(client.url("protected/" + SCOPE + "?conflicts=2")), "GET");
        // Success despite conflicts=2 in the query shows that the request got past the route's
        // conflict answers.
        assertEquals(SCOPE, await(busy::send).getString("scope"));

        HttpRequest missing = new HttpRequest(URI.create(client.url("protected/" + SCOPE + "?status=404")), "GET");
        CompletableFuture<ErrorResponse> error = new CompletableFuture<>();
        missing.send(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                error.completeExceptionally(new AssertionError(response.toString()));
            }

            @Override
            public void onError(ErrorResponse e) {
                error.complete(e);
            }
        });
        // An error status reaches onError, not onResponse, and the ErrorResponse keeps the 404.
        assertEquals(404, ClientServer.await(error).getStatusCode());
    }

    /**
     * Lets lambdas and method references that throw be passed to await.
     */
    private interface Send {
        void to(ResponseCallback callback) throws Exception;
    }

    private static JSONObject await(Send send) throws Exception {
        CompletableFuture<HttpResponse> result = new CompletableFuture<>();
        send.to(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                result.complete(response);
            }

            @Override
            public void onError(ErrorResponse error) {
                result.completeExceptionally(new AssertionError(error.toString()));
            }
        });
        return ClientServer.await(result).getJson();
    }
}

/*
 * Sends one request built from its KeyValues and reports the outcome to its ResultCallback.
 * execute fixes the URL and chooses sync or async mode. send then builds the request, derives a
 * client with the request's timeouts and runs it. receive decides whether to answer challenges,
 * run success handlers or report. When challenges arrive, a ChallengeContext collects the
 * handlers' answers and calls resend, which repeats send with the answers added, so a single
 * execute can make several HTTP calls.
 */
package com.ralsalor.wlclient;

import android.content.Context;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.KeyValues;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request of the client runtime, built from its KeyValues and resolved against the server
 * URL. A registered client's response may carry challenges ({"challenges": {realm: challenge}}): each
 * goes to the JSON challenge handler of its realm, and the request is sent again with their answers
 * ({"challengeResponse": {realm: answer}}). The data of a success for a realm
 * ({"successes": {realm: data}}) goes to that handler's onEnd.
 */
public class RequestExecutor {
    static final String CHALLENGES = "challenges";
    static final String SUCCESSES = "successes";
    /**
     * The answers go back as one parameter under this name, holding the JSON text of {realm:
     * answer}.
     */
    static final String ANSWERS = "challengeResponse";

    /**
     * Package-visible because ChallengeContext takes options and callback::onFailure directly from
     * the executor.
     */
    final ResultCallback callback;
    final KeyValues options;
    private final ConfigStore config;
    /**
     * When false, a challenge response is not answered and is reported like any other response.
     */
    private final boolean registered;
    private HttpVerb method = HttpVerb.POST;
    private String url;
    private boolean async;

    public RequestExecutor(ResultCallback callback, KeyValues options, ConfigStore config, Context context, boolean registered) {
        this.callback = callback;
        this.options = options;
        this.config = config;
        this.registered = registered;
    }

    public void setMethod(HttpVerb method) {
        this.method = method;
    }

    /** relativeUrl is resolved against the server URL; async false sends on the calling thread. */
    public void execute(String relativeUrl, boolean async) {
        HttpUrl absolute = HttpUrl.parse(relativeUrl);
        String base = config.getServerUrl();
        this.url = absolute != null ? relativeUrl
            : base + (base.endsWith("/") || relativeUrl.startsWith("/") ? "" : "/") + relativeUrl;
        this.async = async;
        send(options.getParameters());
    }

    void resend(JSONObject answers) {
        // The copy keeps answers out of options, so each resend starts from the original
        // parameters and carries only the current round's answers.
        Map<String, String> parameters = new LinkedHashMap<>(options.getParameters());
        parameters.put(ANSWERS, answers.toString());
        send(parameters);
    }

    private void send(Map<String, String> parameters) {
        Request request;
        try {
            request = build(parameters);
        } catch (RuntimeException e) {
            callback.onFailure(new ErrorResponse(ErrorType.UNEXPECTED_ERROR, e.toString(), options));
            return;
        }
        // newBuilder shares the base client's connection pool and cookie jar. The options' timeout
        // applies to connect, read and write for this call only.
        OkHttpClient client = ClientFactory.getInstance().getHttpClient().newBuilder()
            .connectTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
            .readTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
            .writeTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
            .build();
        Call call = client.newCall(request);
        // In async mode, receive and fail run on OkHttp's dispatcher thread; otherwise they run on
        // the caller's thread, which blocks until the response arrives.
        if (async) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    fail(e);
                }

                @Override
                public void onResponse(Call c, Response response) {
                    receive(response);
                }
            });
        } else {
            try {
                receive(call.execute());
            } catch (IOException e) {
                fail(e);
            }
        }
    }

    private Request build(Map<String, String> parameters) {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : options.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        String name = method.name();
        // GET and HEAD take no body, so the parameters go to the query string: {a=1, b=2} on GET
        // gives ?a=1&b=2.
        if (!HttpMethod.permitsRequestBody(name)) {
            HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                query.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return builder.url(query.build()).method(name, null).build();
        }
        RequestBody body;
        if (options.isJsonContent()) {
            // Every value is a string, so the answers parameter is sent as JSON text inside a
            // string, not as a nested object.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(parameters).toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                form.add(parameter.getKey(), parameter.getValue());
            }
            body = form.build();
        }
        return builder.url(url).method(name, body).build();
    }

    private void fail(IOException e) {
        // Only a socket timeout maps to REQUEST_TIMEOUT; every other I/O failure is
        // UNEXPECTED_ERROR.
        ErrorType type = e instanceof SocketTimeoutException ? ErrorType.REQUEST_TIMEOUT : ErrorType.UNEXPECTED_ERROR;
        callback.onFailure(new ErrorResponse(type, e.getMessage(), options));
    }

    private void receive(Response response) {
        HttpResponse result = new HttpResponse(response);
        result.setRequest(options);
        JSONObject json = result.getJson();
        try {
            // Challenges are checked before the HTTP status, so a challenge inside an error
            // response is still answered. In that case no callback runs here and done stays false
            // until the resent request finishes.
            if (registered && json != null && json.has(CHALLENGES)) {
                challenge(json.getJSONObject(CHALLENGES));
                return;
            }
            // Success data reaches each realm's handler before the caller's callback runs.
            if (response.isSuccessful() && json != null && json.has(SUCCESSES)) {
                end(json.getJSONObject(SUCCESSES));
            }
        } catch (JSONException | RuntimeException e) {
            // Malformed challenge or success JSON, an unknown realm, and runtime exceptions from
            // handlers all end here.
            options.setDone(true);
            callback.onFailure(new ErrorResponse(ErrorType.UNEXPECTED_ERROR, e.toString(), options));
            return;
        }
        // done is set before the callback, so the callback already sees the request as finished.
        options.setDone(true);
        if (response.isSuccessful()) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(new ErrorResponse(result));
        }
    }

    private void challenge(JSONObject challenges) throws JSONException {
        // Every handler is looked up before any of them starts, so an unknown realm fails the
        // whole round, with its name in the exception, before any handler sees a challenge.
        Map<String, JsonChallengeHandler> handlers = new LinkedHashMap<>();
        for (Iterator<String> realms = challenges.keys(); realms.hasNext(); ) {
            String realm = realms.next();
            JsonChallengeHandler handler = ClientManager.getInstance().getJsonChallengeHandler(realm);
            if (handler == null) {
                throw new JSONException(realm);
            }
            handlers.put(realm, handler);
        }
        // The round lists all realms as pending before the first handler runs, so a handler that
        // resumes at once cannot trigger the resend early.
        ChallengeContext round = new ChallengeContext(this, handlers.keySet());
        for (Map.Entry<String, JsonChallengeHandler> entry : handlers.entrySet()) {
            JSONObject challenge = challenges.getJSONObject(entry.getKey());
            // Each handler gets onBegin, then handle with the round, which it resumes with its
            // answer or fails.
            entry.getValue().onBegin(challenge);
            entry.getValue().handle(round, challenge);
        }
    }

    private void end(JSONObject successes) throws JSONException {
        for (Iterator<String> realms = successes.keys(); realms.hasNext(); ) {
            String realm = realms.next();
            JsonChallengeHandler handler = ClientManager.getInstance().getJsonChallengeHandler(realm);
            // Realms without a registered handler are skipped here, whereas challenge rejects
            // them.
            if (handler != null) {
                handler.onEnd(successes.getJSONObject(realm));
            }
        }
    }
}

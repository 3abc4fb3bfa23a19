package com.ralsalor.wlclient.core;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.ChallengeContext;
import com.ralsalor.wlclient.ClientFactory;
import com.ralsalor.wlclient.RequestAuthorizer;
import com.ralsalor.wlclient.HeaderProvider;
import com.ralsalor.wlclient.HttpVerb;
import com.ralsalor.wlclient.auth.AuthManager;
import com.ralsalor.wlclient.auth.AuthToken;
import com.ralsalor.wlclient.challenge.HttpChallengeHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;

import strings.StringTable;

/**
 * Custom request that wraps around OkHttp3
 */
public class HttpRequest {
    /**
     * HttpRequest keeps url without its query. The query lives in queryParams until
     * applyQueryParams merges it back in at send time, each send in place of the one before.
     */
    private static final ClientSettings LOGGER = ClientSettings.getInstance(StringTable.get(6510));

    private URL url;
    private HttpVerb httpVerb;
    private int timeoutMillis;
    private Map<String, List<String>> queryParams;
    private int retryCount;
    private String scope;
    private Request request;

    public HttpRequest(URI uri, String httpMethod) {
        // The default timeout is 30000 ms (30 s). createClient applies it to connect, read and
        // write alike.
        this(uri, httpMethod, 30000);
    }

    public HttpRequest(URI uri, String httpMethod, String scope) {
        this(uri, httpMethod, 30000, scope);
    }

    public HttpRequest(URI uri, String httpMethod, int timeoutMillis) {
        initialize(uri, httpMethod, timeoutMillis);
    }

    public HttpRequest(URI uri, String httpMethod, int timeoutMillis, String scope) {
        initialize(uri, httpMethod, timeoutMillis);
        this.scope = scope;
    }

    /**
     * Sends to the given host instead of the one in uri. A null or empty host or path throws
     * IllegalArgumentException, as does a path with one of the rejected prefixes; neither catch
     * below intercepts it.
     */
    public HttpRequest(URI uri, String httpMethod, String host, int timeoutMillis) {
        //send our call, but to given host
        try {
            String httppath = uri.toString();
            if ((host == null || host.isEmpty()) ||
                    (httppath == null || httppath.isEmpty())) {
                LOGGER.error(StringTable.get(6523));
                throw new IllegalArgumentException(StringTable.get(6524));
            }
            if (httppath.toLowerCase().startsWith(StringTable.get(6511)) ||
                    httppath.toLowerCase().startsWith(StringTable.get(6512))) {
                LOGGER.error(StringTable.get(6520));
                throw new IllegalArgumentException(StringTable.get(6521)
                        + httppath + StringTable.get(6522));
            }
            // The path and host are each rewritten by regex, then joined behind a fixed prefix and
            // separator to form the URI actually sent.
            String hostUrl = httppath.replaceFirst(StringTable.get(6513), StringTable.get(6514));
            String hostname = host.replaceAll(StringTable.get(6515), StringTable.get(6516));
            hostUrl = StringTable.get(6517)
                            + hostname + StringTable.get(6518) + hostUrl;
            LOGGER.debug(StringTable.get(6519)
                           + hostUrl);
            initialize(new URI(hostUrl), httpMethod, timeoutMillis);
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(StringTable.get(6526)
                    + uri + StringTable.get(6527));
        } catch (IllegalStateException ex) {
            // Any IllegalStateException from initialize is replaced by one fixed message, so its
            // own detail is lost here.
            throw new IllegalStateException(StringTable.get(6525));
        }
    }

    /**
     * Shared setup for all constructors. A null or empty uri falls back to a fixed URI, and an
     * unknown method name throws IllegalArgumentException.
     */
    private void initialize(URI uri, String httpMethod, int timeoutMillis) {
        if (uri == null || (uri != null && (uri.toString() == null || uri.toString().isEmpty()))) {
            try {
                uri = new URI(StringTable.get(6535));
            } catch (URISyntaxException ex) {
                throw new IllegalStateException(StringTable.get(6536)
                        + uri + StringTable.get(6537));
            }
        }

        // Must run before setUrl. It resets queryParams and returns the URI without its query, so
        // url is built from the query-free form.
        setUrl(parseQueryParams(uri));
        setMethod(httpMethod);
        this.timeoutMillis = timeoutMillis;

        // A bare request with only the URL, which OkHttp treats as GET, so addHeader can collect
        // headers before a send method sets the real method and body.
        request = new Request.Builder()
                .url(getUrl())
                .build();
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return httpVerb.toString();
    }

    private void setMethod(String method) {
        HttpVerb methodVerb = HttpVerb.fromString(method);
        if (methodVerb == null) {
            throw new IllegalArgumentException(StringTable.get(6533)
                    + method + StringTable.get(6534));
        }
        this.httpVerb = methodVerb;
    }

    /**
     * Sets a query parameter of the request, replacing any values
     * already set for that name.
     *
     * @param name  The name of the query parameter to set.
     * @param value The value of the query parameter to set.
     */
    public void addQueryParameter(String name, String value) {
        // Takes effect on the next send, when applyQueryParams adds it to url. A null value yields
        // the name without '='.
        List<String> values = new LinkedList<String>();
        values.add(value);
        queryParams.put(name, values);
    }

    /**
     * Adds the shared headers to the call
     * @param request request
     * @return request
     */
    private Request addHeaders(Request request) {
        // Runs for every enqueue, so shared headers are read fresh on each attempt. Only the
        // returned copy carries them and the caller's Request is left as is, so retries do not
        // stack duplicates. A null request comes back unchanged.
        if (request != null) {
            Map<String, String> sharedHeaders = HeaderProvider.getInstance().getHeaders();
            if (sharedHeaders != null) {
                for (String key : sharedHeaders.keySet()) {
                    String value = sharedHeaders.get(key);
                    // addHeader appends, so a name already on the request ends up with two values.
                    request = request.newBuilder().addHeader(key, value).build();
                }
            }
        }
        return request;
    }

    /**
     * Appends rather than replaces. Every constructor sets request, so the header is kept. A
     * header under the name getMediaType reads overrides the send methods' default media type.
     */
    public void addHeader(String key, String value) {
        if (request != null) {
            request = request.newBuilder().addHeader(key, value).build();
        }
    }

    /**
     * createClient reads this on every dispatch and retry, so a change also reaches retries still
     * pending.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A media type header already on the request wins over the per-method default.
     */
    private MediaType getMediaType(String defaultType) {
        String contentType = request.headers().get(StringTable.get(6550));
        if (contentType == null) {
            return MediaType.parse(defaultType);
        }
        return MediaType.parse(contentType);
    }

    /**
     * Asynchronously send a request.
     */
    public void send(final ResponseCallback callback) {
        // Query parameters go into url before the request is rebuilt from it. OkHttp refuses a
        // body-requiring method such as POST or PUT without a body, so those methods get a fixed
        // placeholder body and other methods send none.
        applyQueryParams();
        RequestBody requestBody = null;
        if (HttpMethod.requiresRequestBody(getMethod())) {
            requestBody = RequestBody.create(getMediaType(StringTable.get(6556)), StringTable.get(6557));
        }
        request = request.newBuilder().url(getUrl()).method(getMethod(), requestBody).build();
        dispatch(request, callback);
    }

    public void sendString(String body, final ResponseCallback callback) {
        applyQueryParams();
        RequestBody requestBody = null;
        MediaType mediaType = getMediaType(StringTable.get(6558));

        // A null body gets a placeholder only where OkHttp demands one; otherwise any given body
        // is sent.
        if (HttpMethod.requiresRequestBody(getMethod()) && body == null) {
            requestBody = RequestBody.create(mediaType, StringTable.get(6559));
        } else if (body != null) {
            requestBody = RequestBody.create(mediaType, body);
        }

        request = request.newBuilder().url(getUrl()).method(getMethod(), requestBody).build();
        dispatch(request, callback);
    }

    public void sendJson(JSONObject jsonObject, final ResponseCallback callback) {
        applyQueryParams();
        RequestBody requestBody = null;
        MediaType mediaType = getMediaType(StringTable.get(6560));

        // Same rule as sendString, with the JSON text as the body.
        if (HttpMethod.requiresRequestBody(getMethod()) && jsonObject == null) {
            requestBody = RequestBody.create(mediaType, StringTable.get(6561));
        } else if (jsonObject != null) {
            requestBody = RequestBody.create(mediaType, jsonObject.toString());
        }

        request = request.newBuilder().url(getUrl()).method(getMethod(), requestBody).build();
        dispatch(request, callback);
    }

    /************************************************************************************/
    /*********                     Private helper methods                       *********/
    /************************************************************************************/

    /**
     * <p>Collects the query keys / values of the URI into {@code queryParams}.
     * If the URI has no query, the map stays empty.</p>
     *
     * @param requestUri The URI to parse for query values.
     * @return The URI, but with the query removed.
     */
    private URI parseQueryParams(URI requestUri) {
        // Reset on every call, so values from an earlier URI never carry over.
        queryParams = new HashMap<String, List<String>>();

        // first, in the scenario where the URI doesn't have a scheme, prepend the base URL
        String uriWithScheme;
        // A scheme-less URI is resolved against the configured base URL, with a fixed piece added
        // when the path lacks a leading '/'. initialize replaces empty URIs before calling here,
        // so charAt(0) has a character to read.
        if (requestUri.getScheme() == null) {
            String base = ConfigStore.getInstance().getBaseUrl();
            if (requestUri.toString().charAt(0) != '/') {
                base += StringTable.get(6528);
            }
            uriWithScheme = base + requestUri.toString();
        } else {
            uriWithScheme = requestUri.toString();
        }
        try {
            // This is only a check: a malformed URL is logged and parsing goes on.
            new URL(uriWithScheme);
        } catch (MalformedURLException e) {
            LOGGER.warn(StringTable.get(6529)
                    + uriWithScheme + StringTable.get(6530) + e.getLocalizedMessage());
        }

        HttpUrl httpUrl = HttpUrl.parse(uriWithScheme);
        int querySize = httpUrl.querySize();

        // Repeated names collect into one list in query order. For example, '?a=1&a=2&b=3' gives
        // {a:[1,2], b:[3]}, and a name without '=' adds a null value.
        for (int i = 0; i < querySize; i++) {
            String name = httpUrl.queryParameterName(i);
            String value = httpUrl.queryParameterValue(i);

            List<String> valList = queryParams.get(name);
            if (valList == null) {
                valList = new LinkedList<String>();
                queryParams.put(name, valList);
            }
            valList.add(value);
        }

        // return the URI without a query string
        String uri = requestUri.toString();
        int index = uri.indexOf('?');
        if (index > 0) {
            uri = uri.substring(0, index);
            try {
                return new URI(uri);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(StringTable.get(6531)
                        + requestUri + StringTable.get(6532));
            }
        }
        return requestUri;
    }

    /**
     * Dispatch asynchronous request to url
     */
    private void dispatch(final Request request, final ResponseCallback callback) {
        // Reset per dispatch, so the session-conflict limit in handleResponse counts resends of
        // this send only.
        retryCount = 0;
        final OkHttpClient client = createClient();
        final Request preparedRequest = RequestAuthorizer.prepare(request);
        final AuthManager authManager = AuthManager.getInstance();
        // Without a given scope, one cached for this URL and method is looked up. With a scope,
        // the entry is fetched first and the request goes out from RetryListener.
        if (scope == null && preparedRequest != null) {
            scope = authManager.getCachedValue(preparedRequest.url().toString(), preparedRequest.method());
        }
        if (scope == null) {
            enqueue(preparedRequest, client, callback, 0);
        } else {
            authManager.fetchEntry(scope,
                                   new RetryListener(preparedRequest, callback, 0));
        }
    }

    /**
     * attempt travels with the call so handleResponse can cap authorization retries. OkHttp runs
     * these callbacks on its own threads, not the caller's.
     */
    private void enqueue(Request request, OkHttpClient
            client, final ResponseCallback callback, final int attempt) {
        client.newCall(addHeaders(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, callback, attempt);
            }
        });
    }

    /**
     * Applies the query parameters in {@code queryParams} to the query part of the actual URL.
     */
    private void applyQueryParams() {
        // With no query to add, url stays as is.
        if (queryParams.isEmpty()) {
            return;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString()).newBuilder().query(null);

        // HashMap order, so names may come out in a different order than given, while the values
        // of one name keep theirs. An empty list adds the name alone.
        for (String name : queryParams.keySet()) {
            List<String> values = queryParams.get(name);
            if (values.isEmpty()) {
                urlBuilder.addQueryParameter(name, null);
            } else {
                for (String value : values) {
                    urlBuilder.addQueryParameter(name, value);
                }
            }
        }
        try {
            url = urlBuilder.build().url();
            LOGGER.info(StringTable.get(6554) + url);
        } catch (Exception e) {
            LOGGER.error(StringTable.get(6555) + e.getLocalizedMessage());
            // Wrapped in Error, so a caller's catch of Exception does not stop it.
            throw new Error(e);
        }
    }

    /**
     * Transforms the uri into a URL and assigns the value to url
     *
     * @param uri Uniform Resource Identifier
     */
    private void setUrl(URI uri) {
        // Same base-URL rule as parseQueryParams; an absolute URI is converted directly. Failure
        // becomes IllegalStateException.
        try {
            if (uri.getScheme() == null) {
                String base = ConfigStore.getInstance().getBaseUrl();
                if (uri.toString().charAt(0) != '/') {
                    base += StringTable.get(6551);
                }
                url = new URL(base + uri.toString());
            } else {
                url = uri.toURL();
            }
        } catch (MalformedURLException e) {
            throw new IllegalStateException(StringTable.get(6552)
                    + uri + StringTable.get(6553));
        }
    }

    private void handleFailure(IOException e, ResponseCallback callback) {
        // Only timeouts get their own error type. Every other I/O failure reports as
        // UNEXPECTED_ERROR with the exception message.
        if (e instanceof SocketTimeoutException) {
            LOGGER.debug(ErrorType.REQUEST_TIMEOUT.getDescription());
            callback.onError(new ErrorResponse(ErrorType.REQUEST_TIMEOUT, ErrorType.REQUEST_TIMEOUT.getDescription(), null));
        } else {
            LOGGER.debug(ErrorType.UNEXPECTED_ERROR.getDescription());
            callback.onError(new ErrorResponse(ErrorType.UNEXPECTED_ERROR, e.getMessage(), null));
        }
    }

    /**
     * Handles a response, resending the request when session or authorization handling asks for it
     */
    private void handleResponse(Response response, ResponseCallback callback, int attempt) {
        // The checks run in this order and only the first match acts: session conflict,
        // authorization retry, registered handler, success, plain error.
        final AuthManager authManager = AuthManager.getInstance();
        LOGGER.debug(StringTable.get(6538));

        HttpResponse httpResponse = new HttpResponse(response);

        if (AuthManager.getInstance().isSessionConflict(httpResponse)) {
            LOGGER.debug(StringTable.get(6539));
            // retryCount++ >= 7 allows 7 resends, so the 8th conflict in one dispatch fails.
            // attempt passes unchanged, so these resends do not use up the authorization budget.
            if (retryCount++ >= 7) {
                LOGGER.warn(StringTable.get(6540));
                callback.onError(new ErrorResponse(ErrorType.AUTHORIZATION_FAILURE, StringTable.get(6541), null));
            } else {
                final OkHttpClient client = createClient();
                enqueue(RequestAuthorizer.prepare(request), client, callback, attempt);
            }
        } else if (authManager.shouldRetry(response)) {
            LOGGER.debug(StringTable.get(6542));
            // Attempts 0 to 4 retry, so there are at most 5 authorization rounds; the response at
            // attempt 5 fails.
            if (attempt < 5 /*max retries*/ ) {
                // A forbidden response supplies the new scope from its challenge header, and
                // the request is cached under it before the entry is fetched.
                if (authManager.isForbidden(response)) {
                    LOGGER.debug(StringTable.get(6543));
                    scope = authManager.getChallengeHeader(response);
                    authManager.cacheRequest(request, scope);
                } else {
                    LOGGER.debug(StringTable.get(6544));

                    // Otherwise the request is cached, and its token fetched, under a fixed key,
                    // and that entry is dropped when the secondary header carries the given marker.
                    String error = authManager.getSecondaryHeader(response);
                    scope = StringTable.get(6545);
                    authManager.cacheRequest(request, scope);
                    if (error.contains(StringTable.get(6546))) {
                        authManager.removeEntry(scope);
                    }
                }

                LOGGER.debug(StringTable.get(6547));
                authManager.fetchEntry(scope, new RetryListener(request, callback, attempt + 1));
            } else {
                LOGGER.warn(ErrorType.AUTHORIZATION_FAILURE.getDescription());
                callback.onError(new ErrorResponse(ErrorType.AUTHORIZATION_FAILURE, StringTable.get(6548)
                        + request.url().toString() + StringTable.get(6549), null));
            }
        } else if (ClientManager.getInstance().hasHandlerFor(httpResponse) && attempt < 5) {
            // The handler that claims the response handles it: its resume sends this request again
            // as a further attempt, its fail ends the request with the error. Past the cap the
            // response goes on as a plain answer.
            HttpChallengeHandler handler = ClientManager.getInstance().findHandlerFor(httpResponse);
            handler.handle(new ChallengeContext(new KeyValues(), Collections.singleton(handler.getName()),
                    answers -> enqueue(request, createClient(), callback, attempt + 1), callback::onError), httpResponse);
        } else if (response.isSuccessful()) {
            callback.onResponse(httpResponse);
        } else {
            LOGGER.debug(response.toString());
            callback.onError(new ErrorResponse(httpResponse));
        }
    }

    private OkHttpClient createClient() {
        // Derived from the shared client via newBuilder, so the connection pool and dispatcher are
        // shared and only the three timeouts differ. A new client per send and retry picks up the
        // current timeoutMillis.
        OkHttpClient.Builder builder = ClientFactory.getInstance().getHttpClient().newBuilder();
        builder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /*
    + Listener wrapper that resends the request once authorization succeeds.
     */
    private class RetryListener implements TokenCallback {
        /**
         * Resends a request once AuthManager has an entry, carrying the attempt number across the
         * asynchronous fetch. This request is the listener's own copy, separate from the outer
         * field.
         */
        private Request request;
        private ResponseCallback callback;
        private int attempt;

        public RetryListener(Request request, ResponseCallback callback, int attempt) {
            this.request = request;
            this.callback = callback;
            this.attempt = attempt;
        }

        @Override
        public void onToken(AuthToken authToken) {
            // Only this listener's copy gets the authorization header; the outer request field is
            // not changed.
            request = AuthManager.getInstance().withAuthHeader(request, authToken.getAuthorizationHeader());

            enqueue(RequestAuthorizer.prepare(request), createClient(), callback, attempt);
        }

        @Override
        public void onFailure(ErrorResponse error) {
            LOGGER.debug(StringTable.get(5482)
                    + error.getStatusCode()
                    + StringTable.get(5483)
                    + error.getMessage());
            // A 500 clears the scope and evicts the cached request, so the next dispatch
            // looks the scope up again. Every error still reaches the callback.
            if (error.getStatusCode() == 500) {
                scope = null;
                AuthManager.getInstance().evictRequest(request);
            }

            callback.onError(error);
        }
    }
}

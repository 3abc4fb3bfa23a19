package com.ralsalor.wlclient.fips;

import android.content.Context;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.ClientFactory;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import yxoteagt.B;

/**
 * Sends requests to a path of the server and answers with the body text, on the calling thread.
 * Headers come as "name" + separator + "value", with the separator that SecurityManager joins them by.
 */
public class FipsHttpClient {
    private final OkHttpClient client;

    /** The server URL comes from ConfigStore. */
    public static void initialize(Context context) {
        ConfigStore.init(context);
    }

    public FipsHttpClient(Object options) {
        client = ClientFactory.getInstance().getHttpClient();
    }

    public String sendRequest(String path, String method, String body, String[] headers) {
        Request.Builder builder = new Request.Builder().url(ConfigStore.getInstance().getServerUrl() + path);
        if (headers != null) {
            for (String header : headers) {
                int at = header.indexOf(B.a(14));
                builder.addHeader(header.substring(0, at), header.substring(at + B.a(14).length()));
            }
        }
        RequestBody requestBody = body == null && !HttpMethod.requiresRequestBody(method) ? null
            : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body == null ? "" : body);
        try (Response response = client.newCall(builder.method(method, requestBody).build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        client.connectionPool().evictAll();
    }
}

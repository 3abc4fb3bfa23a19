package com.ralsalor.androidgap.plugin;

import com.ralsalor.wlclient.challenge.HttpChallengeHandler;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;
import com.ralsalor.wlclient.core.HttpResponse;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * A realm's HTTP challenge handler for the page: a response whose JSON names the realm is its challenge, which goes
 * to the page's callback with the answers of the requests that the page sends; the page then completes or fails it.
 */
public class ChallengeAnswer extends HttpChallengeHandler {
    private final CallbackContext callbackContext;

    public ChallengeAnswer(String realm, CallbackContext callbackContext) {
        super(realm);
        this.callbackContext = callbackContext;
    }

    @Override
    public boolean checkResponse(HttpResponse response) {
        JSONObject json = response.getJson();
        return json != null && json.has(getName());
    }

    @Override
    public void handleResult(HttpResponse response) {
        send(PluginResult.Status.OK, response.getBodyText());
    }

    @Override
    public void onSuccess(HttpResponse response) {
        send(PluginResult.Status.OK, response.getBodyText());
    }

    @Override
    public void onFailure(ErrorResponse error) {
        send(PluginResult.Status.ERROR, error.getMessage());
    }

    /** A success completes the current challenge; a failure fails it with the page's message. */
    public void submitResult(boolean success, String message) {
        if (success) {
            complete();
        } else if (current != null) {
            current.fail(new ErrorResponse(ErrorType.AUTHORIZATION_FAILURE, message, current.getInfo()));
            release();
        }
    }

    public void complete() {
        if (current != null) {
            finishRequest(null);
        }
    }

    public void submitAnswer(String url, Map<String, String> params, Map<String, String> headers, int timeout, String method) {
        sendRequest(url, params, headers, timeout, method);
    }

    private void send(PluginResult.Status status, String message) {
        PluginResult result = new PluginResult(status, message);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}

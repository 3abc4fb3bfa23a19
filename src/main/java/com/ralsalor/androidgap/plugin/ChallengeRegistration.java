package com.ralsalor.androidgap.plugin;

import com.ralsalor.wlclient.challenge.JsonChallengeHandler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/** A realm's JSON challenge handler for the page: each challenge goes to the page's callback, the page's credentials answer it. */
public class ChallengeRegistration extends JsonChallengeHandler {
    private final CallbackContext callbackContext;

    public ChallengeRegistration(String realm, CallbackContext callbackContext) {
        super(realm);
        this.callbackContext = callbackContext;
    }

    @Override
    public void handleResult(JSONObject challenge) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, challenge);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    public void submitCredentials(JSONObject credentials) {
        complete(credentials);
    }
}

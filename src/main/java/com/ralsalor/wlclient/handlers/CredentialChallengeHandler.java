/*
 * Answers a challenge at once by copying one field of the challenge into a new answer object under
 * another key and completing with it. The begin and end hooks do nothing.
 */
package com.ralsalor.wlclient.handlers;

import com.ralsalor.wlclient.challenge.JsonChallengeHandler;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class CredentialChallengeHandler extends JsonChallengeHandler {
    public CredentialChallengeHandler(String name) {
        super(name);
    }

    public void handleResult(JSONObject result) {
        JSONObject answer = new JSONObject();
        try {
            answer.put(StringTable.get(4512), result.getString(StringTable.get(4513)));
        }
        catch (JSONException jsonEx) {
            // A missing field aborts with a RuntimeException before complete, so the challenge is
            // not resumed.
            throw new RuntimeException(String.format(StringTable.get(4514), jsonEx.getMessage()));
        }
        this.complete(answer);
    }

    @Override
    public void onBegin(JSONObject info) {
    }

    @Override
    public void onEnd(JSONObject info) {
    }
}

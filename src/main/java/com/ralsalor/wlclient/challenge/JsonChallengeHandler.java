/*
 * Base for challenge handlers that take and answer JSON. Subclasses build an answer in
 * handleResult and pass it to complete, which resumes the current challenge with it and clears the
 * current slot.
 */
package com.ralsalor.wlclient.challenge;

import com.ralsalor.common.ClientSettings;

import org.json.JSONObject;

import strings.StringTable;

public abstract class JsonChallengeHandler extends ChallengeHandler<JSONObject> {
    private ClientSettings logger = ClientSettings.getLogger(JsonChallengeHandler.class.getSimpleName());

    public JsonChallengeHandler(String name) {
      super(name);
    }

    public void complete(JSONObject result){
      if (current != null) {
        // A null result resumes the challenge without an answer object.
        if (result == null) {
          current.resume(this.getName());
        } else {
          current.resume(this.getName(), result);
        }
      } else {
        logger.error(StringTable.get(4257));
      }
      this.current = null;
    }

    /*
     * Optional hooks for subclasses; empty by default
     */
    public void onBegin(JSONObject obj) {
      return;
    }
    public void onEnd(JSONObject obj) {
      return;
    }
  }

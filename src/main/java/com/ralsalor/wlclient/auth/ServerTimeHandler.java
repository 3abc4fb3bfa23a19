/*
 * Reads the server's clock from a successful challenge result and stores the server-minus-client
 * offset in the shared configuration. It logs a warning when the clocks differ by more than thirty
 * seconds. The begin and result hooks do nothing.
 */
package com.ralsalor.wlclient.auth;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class ServerTimeHandler extends JsonChallengeHandler {
    private static ClientSettings logger;

    public ServerTimeHandler(String name) {
      super(name);
      logger =  ClientSettings.getLogger(ServerTimeHandler.class.getSimpleName());
    }

    public void onBegin(JSONObject info) {

    }

    /*
     * Records the offset between server and client time and warns when it is large
     */
    public void onEnd(JSONObject successResult) {
      long offset;
      try {
         long serverTime = successResult.getLong(StringTable.get(8565));
         long now = System.currentTimeMillis();
         offset = serverTime - now;
         ConfigStore.getInstance().setTimeOffset(offset);

        long realOffset = Math.abs(offset);
        // Example: server 1,045,000 and client 1,000,000 give an offset of 45,000, which is above
        // 30,000, so the warning reports 45 seconds. A missing or non-numeric field becomes a
        // RuntimeException.
        if (realOffset > 30000) {
            logger.warn(StringTable.get(8566) + (realOffset / 1000) + StringTable.get(8567));
        }
      } catch (JSONException jsonEx) {
         throw new RuntimeException(String.format(StringTable.get(8568), jsonEx.getMessage()));
      }
    }

    public void handleResult(JSONObject result) {
    }

}

/*
 * Answers an authenticity challenge. onBegin opens the UI activity with localized texts.
 * handleResult reads a token from the challenge, computes an authenticity value from its leading
 * part with AppAuthenticityToken, and completes the challenge with that value.
 */
package com.ralsalor.wlclient.handlers;

import android.content.Context;
import android.content.Intent;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.security.AppAuthenticityToken;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.ui.UIActivity;

import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class AuthenticityChallengeHandler extends JsonChallengeHandler {

    private static ClientSettings logger = ClientSettings.getLogger(StringTable.get(4494));

    public AuthenticityChallengeHandler(String name) {
        super(name);
    }

    @Override
    public void onBegin(JSONObject info) {
        ResourceBundle res = AppUtils.getResourceBundle();
        Context context = ClientManager.getInstance().getContext();
        Intent intent = new Intent(context, UIActivity.class);
        intent.putExtra(
                StringTable.get(4497),
                StringTable.get(4498));
        // Each extra pairs a key from the string table with a text looked up in the resource
        // bundle; a missing bundle key throws MissingResourceException.
        intent.putExtra(StringTable.get(4499), res.getString(StringTable.get(4500)));
        intent.putExtra(StringTable.get(4501), res.getString(StringTable.get(4502)));
        intent.putExtra(StringTable.get(4503), res.getString(StringTable.get(4504)));
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
        // activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void handleResult(JSONObject result) {
       try {
           String appServiceEngineAuthToken = result.getString(StringTable.get(4495));
           AppAuthenticityToken appAuthenticityToken = new AppAuthenticityToken();
           JSONObject answer = new JSONObject();
           // Only the part before the first '+' is passed to compute. With no '+', indexOf gives -1 and
           // substring throws StringIndexOutOfBoundsException, which the catch below does not
           // handle.
           answer.put(StringTable.get(4496), appAuthenticityToken.compute(ClientManager.getInstance().getContext(), appServiceEngineAuthToken.substring(0, appServiceEngineAuthToken.indexOf('+'))));
           this.complete(answer);
       } catch (JSONException ex) {
        logger.debug(ex.getMessage());
       }
    }

    @Override
    public void onEnd(JSONObject successResult) {
    }


}

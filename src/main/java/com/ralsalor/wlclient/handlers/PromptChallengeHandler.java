/*
 * Handles a question-style challenge through the UI activity. onBegin reads the question and an
 * optional placeholder and opens a prompt. handleResult reads the question, the answer and a
 * notify flag. It then either shows a notification and stores the answer in the configuration, or
 * completes the challenge with the answer. needsPrompt chooses between the two by comparing the
 * answer with the stored previous one.
 */
package com.ralsalor.wlclient.handlers;

import android.content.Context;
import android.content.Intent;

import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.core.ClientManager;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.ui.UIActivity;

import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class PromptChallengeHandler extends JsonChallengeHandler {
    private static ClientSettings logger = ClientSettings.getLogger(StringTable.get(4605));

    public PromptChallengeHandler(String name) {
        super(name);
    }

    @Override
    public void onBegin(JSONObject info) {
        try {
            String question = info.getString(StringTable.get(4634));
            String placeHolder = null;
            if (info.has(StringTable.get(4635))) {
                placeHolder = info.getString(StringTable.get(4636));
            }

            showPrompt(question, placeHolder);
        }
        catch (JSONException jsonEx) {
            // A missing question is logged with its cause and rethrown as a RuntimeException that
            // does not carry that cause.
            logger.error(StringTable.get(4637), jsonEx);
            throw new RuntimeException(StringTable.get(4638));
        }
    }

    private void showPrompt(String question, String placeHolder) {
        ResourceBundle res = AppUtils.getResourceBundle();
        Context context = ClientManager.getInstance().getContext();
        Intent intent = new Intent(context, UIActivity.class);
        intent.putExtra(StringTable.get(4606), StringTable.get(4607));
        intent.putExtra(StringTable.get(4608), question);
        intent.putExtra(StringTable.get(4609), res.getString(StringTable.get(4610)));
        intent.putExtra(StringTable.get(4611), res.getString(StringTable.get(4612)));
        // The placeholder extras are added only when it is non-empty and not equal, ignoring case,
        // to a fixed table string.
        if (placeHolder != null && placeHolder.length() != 0 && !placeHolder.equalsIgnoreCase(StringTable.get(4613))) {
            intent.putExtra(StringTable.get(4614), placeHolder);
            intent.putExtra(StringTable.get(4615), res.getString(StringTable.get(4616)));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void handleResult(JSONObject result) {
        try {
            String question = result.getString(StringTable.get(4626));
            String answer = result.getString(StringTable.get(4627));
            String notify = result.getString(StringTable.get(4628));

            // On the prompt path the answer is shown and saved as the new previous answer, and
            // complete is not called.
            if (needsPrompt(ConfigStore.getInstance().getValue(StringTable.get(4629)), answer, notify)) {
                showNotification(question, answer);
                ConfigStore.getInstance().setValue(StringTable.get(4630), answer);
            } else {
                JSONObject jsonAnswer = new JSONObject();
                jsonAnswer.put(StringTable.get(4631), answer);
                this.complete(jsonAnswer);
            }
        }
        catch (JSONException jsonEx) {
            // JSON errors are logged with their cause and rethrown without it, leaving the
            // challenge uncompleted.
            logger.error(StringTable.get(4632), jsonEx);
            throw new RuntimeException(StringTable.get(4633));
        }
    }

    private void showNotification(String msg, String answer) {
        ResourceBundle res = AppUtils.getResourceBundle();
        Context context = ClientManager.getInstance().getContext();
        Intent intent = new Intent(context, UIActivity.class);
        intent.putExtra(StringTable.get(4618), StringTable.get(4619));
        intent.putExtra(StringTable.get(4620), msg);
        intent.putExtra(StringTable.get(4621), res.getString(StringTable.get(4622)));
        intent.putExtra(StringTable.get(4623), res.getString(StringTable.get(4624)));
        intent.putExtra(StringTable.get(4625), answer);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Returns false only when notify equals a fixed table value ignoring case and the current
     * answer matches the stored one ignoring case. For example, stored "yes" with current "YES"
     * gives false, while a null stored answer gives true.
     */
    private boolean needsPrompt(String previousAnswer, String currentAnswer, String notify) {
        if (notify != null && notify.equalsIgnoreCase(StringTable.get(4617))) {
            if (previousAnswer == null || !previousAnswer.equalsIgnoreCase(currentAnswer))
                return true;

            return false;

        }

        return true;
    }

    @Override
    public void onEnd(JSONObject successResult) {
    }

}

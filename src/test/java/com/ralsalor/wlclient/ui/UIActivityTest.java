/*
 * Drives UIActivity as the prompt screen, started with the prompt extras. Typing an answer and
 * pressing the button must hand the answer, as JSON, to the handler registered for the prompt
 * realm and close the activity.
 */
package com.ralsalor.wlclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.core.ClientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class UIActivityTest {
    @Test
    public void thePromptHandsTheTypedAnswerToThePromptHandler() throws Exception {
        // A fresh init, then a capturing handler on the realm that the prompt answers go to.
        ClientManager.init(RuntimeEnvironment.getApplication());
        List<JSONObject> answers = new ArrayList<>();
        ClientManager.getInstance().addHandler(new JsonChallengeHandler(StringTable.get(6591)) {
            @Override
            public void handleResult(JSONObject challenge) {
            }

            @Override
            public void complete(JSONObject answer) {
                answers.add(answer);
            }
        });
        // the extras that PromptChallengeHandler.showPrompt puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIActivity.class)
            .putExtra(StringTable.get(4606), StringTable.get(4607))
            .putExtra(StringTable.get(4608), "question?")
            .putExtra(StringTable.get(4611), "OK");
        // setup runs the activity through create, start and resume, so its views exist before they
        // are read.
        UIActivity activity = Robolectric.buildActivity(UIActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        // The screen is the content view's first child, and its children are read by position: 1
        // is the prompt text, 2 the input and 3 the button.
        ViewGroup screen = (ViewGroup) layout.getChildAt(0);
        assertEquals("question?", ((TextView) screen.getChildAt(1)).getText().toString());
        ((EditText) screen.getChildAt(2)).setText("answer");
        View button = screen.getChildAt(3);
        assertEquals("OK", ((Button) button).getText().toString());
        // The click must call the handler's complete with the typed text under the field named by
        // StringTable entry 4631, and then finish the activity.
        button.performClick();
        assertEquals("answer", answers.get(0).getString(StringTable.get(4631)));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Builds each screen in code as a vertical column: a title, a message, an answer field on the
 * prompt only, and one button. The screen is chosen by which intent extra is present. Answers go
 * as a one-field JSON object to the JSON challenge handler that ClientManager keeps, and then the
 * activity closes.
 */
package com.ralsalor.wlclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.core.ClientManager;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

/**
 * The screens that the challenge handlers open, from their intent extras: the prompt (a question
 * with an answer field), the notification (a message whose answer is already known) and the
 * authenticity check (a message). The prompt and notification hand their answer back to the prompt
 * handler when their button is pressed.
 */
public class UIActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        TextView message = new TextView(this);
        Button button = new Button(this);
        layout.addView(title);
        layout.addView(message);
        // The prompt test comes first, so an intent holding both marker extras shows the prompt.
        if (intent.hasExtra(StringTable.get(4606))) {
            title.setText(intent.getStringExtra(StringTable.get(4609)));
            message.setText(intent.getStringExtra(StringTable.get(4608)));
            final EditText answer = new EditText(this);
            answer.setHint(intent.getStringExtra(StringTable.get(4614)));
            layout.addView(answer);
            button.setText(intent.getStringExtra(StringTable.get(4611)));
            // The field is read when the button is pressed, not when the screen is built.
            button.setOnClickListener(v -> answer(answer.getText().toString()));
        } else if (intent.hasExtra(StringTable.get(4618))) {
            title.setText(intent.getStringExtra(StringTable.get(4621)));
            message.setText(intent.getStringExtra(StringTable.get(4620)));
            // Read once at creation, so the button always sends this same value.
            final String known = intent.getStringExtra(StringTable.get(4625));
            button.setText(intent.getStringExtra(StringTable.get(4623)));
            button.setOnClickListener(v -> answer(known));
        } else {
            title.setText(intent.getStringExtra(StringTable.get(4499)));
            message.setText(intent.getStringExtra(StringTable.get(4501)));
            button.setText(intent.getStringExtra(StringTable.get(4503)));
            // This screen's button only closes it; no answer reaches the handler.
            button.setOnClickListener(v -> finish());
        }
        layout.addView(button);
        setContentView(layout);
    }

    private void answer(String text) {
        // The handler is looked up on each answer rather than held by the activity.
        JsonChallengeHandler handler = ClientManager.getInstance().getJsonChallengeHandler(StringTable.get(6591));
        try {
            // If the known extra was absent, text is null and org.json's put removes the key, so
            // an empty object is sent.
            handler.complete(new JSONObject().put(StringTable.get(4631), text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}

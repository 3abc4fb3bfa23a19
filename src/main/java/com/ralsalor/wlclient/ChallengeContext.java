package com.ralsalor.wlclient;

import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.KeyValues;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One round of challenges that a response carried: each challenged realm's handler resumes it with
 * its answer, and when the last one has, the request is sent again with all the answers.
 */
public class ChallengeContext {
    private final RequestExecutor executor;
    private final Set<String> pending;
    private final JSONObject answers = new JSONObject();
    private boolean active = true;

    ChallengeContext(RequestExecutor executor, Set<String> realms) {
        this.executor = executor;
        this.pending = new HashSet<>(realms);
    }

    public KeyValues getInfo() {
        return executor.options;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public void fail(ErrorResponse error) {
        synchronized (this) {
            if (!active) {
                return;
            }
            active = false;
        }
        executor.callback.onFailure(error);
    }

    public void resume(String name) {
        resume(name, null);
    }

    public void resume(String name, JSONObject answer) {
        synchronized (this) {
            try {
                if (answer != null) {
                    answers.put(name, answer);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            pending.remove(name);
            if (!active || !pending.isEmpty()) {
                return;
            }
            active = false;
        }
        executor.resend(answers);
    }
}

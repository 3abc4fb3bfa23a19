package com.ralsalor.wlclient;

import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.KeyValues;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One round of challenges that a response carried: each challenged realm's handler resumes it with
 * its answer, and when the last one has, the request is sent again with all the answers.
 */
public class ChallengeContext {
    private final KeyValues info;
    private final Consumer<JSONObject> resend;
    private final Consumer<ErrorResponse> failure;
    private final Set<String> pending;
    private final JSONObject answers = new JSONObject();
    private boolean active = true;

    ChallengeContext(RequestExecutor executor, Set<String> realms) {
        this(executor.options, realms, executor::resend, executor.callback::onFailure);
    }

    /** A round for a request of another sender: resend gets the answers, failure the error that ends it. */
    public ChallengeContext(KeyValues info, Set<String> realms, Consumer<JSONObject> resend, Consumer<ErrorResponse> failure) {
        this.info = info;
        this.pending = new HashSet<>(realms);
        this.resend = resend;
        this.failure = failure;
    }

    public KeyValues getInfo() {
        return info;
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
        failure.accept(error);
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
        resend.accept(answers);
    }
}

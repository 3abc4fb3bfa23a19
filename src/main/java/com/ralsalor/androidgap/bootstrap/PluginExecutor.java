package com.ralsalor.androidgap.bootstrap;

import org.json.JSONObject;

/** Runs the native calls that CallRouter delivers to it. */
public interface PluginExecutor {
    void execute(String action, JSONObject args);
}

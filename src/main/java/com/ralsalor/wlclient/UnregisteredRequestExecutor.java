package com.ralsalor.wlclient;

import android.content.Context;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.core.KeyValues;

/** The executor of a client that is not registered yet: challenges in its responses are not answered. */
public class UnregisteredRequestExecutor extends RequestExecutor {
    public UnregisteredRequestExecutor(ResultCallback callback, KeyValues options, ConfigStore config, Context context) {
        super(callback, options, config, context, false);
    }
}

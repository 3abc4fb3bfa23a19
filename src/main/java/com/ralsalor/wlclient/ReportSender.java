/*
 * Sends a report as a registered client, so challenges in the answer are handled. Its callback
 * forwards success to the listener's onSuccess and failure to its onError.
 */
package com.ralsalor.wlclient;

import android.content.Context;

import com.ralsalor.common.ConfigStore;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;
import com.ralsalor.wlclient.core.KeyValues;

/** Posts a report form to a path of the server and hands the answer to a ResponseListener. */
public class ReportSender extends RequestExecutor {
    public ReportSender(final ResponseListener listener, KeyValues options, ConfigStore config, Context context) {
        super(new ResultCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(ErrorResponse error) {
                listener.onError(error);
            }
        }, options, config, context, true);
    }

    public void send(String path, boolean async) {
        // POST is set on every send, overriding any method set before.
        setMethod(HttpVerb.POST);
        execute(path, async);
    }
}

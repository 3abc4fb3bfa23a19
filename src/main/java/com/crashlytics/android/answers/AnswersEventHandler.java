/*
 * Forwards session events to an analytics library found at runtime: sendEvent gets the bridge, has
 * the mapper turn the event into a name and a parameter bundle, and logs it. When there is no
 * bridge, or the mapper returns null, the event is dropped with a debug log.
 */
package com.crashlytics.android.answers;

import android.content.Context;

import yxoteagt.B;

class AnswersEventHandler
{
    private final Context context;
    private final BridgeEventMapper eventMapper;
    private AnalyticsBridge analyticsBridge;

    public AnswersEventHandler(final Context context) {
        this(context, new BridgeEventMapper());
    }

    public AnswersEventHandler(final Context context, final BridgeEventMapper eventMapper) {
        this.context = context;
        this.eventMapper = eventMapper;
    }

    // Created lazily on first use.
    public AnalyticsBridge getAnalyticsBridge() {
        // A null result is not kept, so every later call tries to create the bridge again.
        if (this.analyticsBridge == null) {
            this.analyticsBridge = ReflectiveAnalyticsBridge.create(this.context);
        }
        return this.analyticsBridge;
    }

    public void sendEvent(final SessionEvent event) {
        final AnalyticsBridge analyticsManager = this.getAnalyticsBridge();
        if (analyticsManager == null) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2366), B.a(2367));
            return;
        }
        final BridgeEvent translate = this.eventMapper.map(event);
        if (translate == null) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2368), B.a(2369) + event);
            return;
        }
        analyticsManager.logEvent(translate.getName(), translate.getParams());
        // Events with this predefined name are logged a second time under another name, with the
        // same bundle object.
        if (B.a(2370).equals(event.predefinedName)) {
            analyticsManager.logEvent(B.a(2371), translate.getParams());
        }
    }
}

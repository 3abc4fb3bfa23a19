package com.crashlytics.android.answers;

import android.content.Context;

import yxoteagt.B;

class AnswersEventHandler
{
    private final Context a;
    private final v b;
    private AnalyticsBridge c_3;

    public AnswersEventHandler(final Context context) {
        this(context, new v());
    }

    public AnswersEventHandler(final Context context, final v eventMapper) {
        this.a = context;
        this.b = eventMapper;
    }

    // Created lazily on first use.
    public AnalyticsBridge a() {
        if (this.c_3 == null) {
            this.c_3 = ReflectiveAnalyticsBridge.create(this.a);
        }
        return this.c_3;
    }

    public void sendEvent(final SessionEvent event) {
        final AnalyticsBridge analyticsManager = this.a();
        if (analyticsManager == null) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2366), B.a(2367));
            return;
        }
        final u translate = this.b.a(event);
        if (translate == null) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2368), B.a(2369) + event);
            return;
        }
        analyticsManager.logEvent(translate.a(), translate.b());
        if (B.a(2370).equals(event.predefinedName)) {
            analyticsManager.logEvent(B.a(2371), translate.b());
        }
    }
}

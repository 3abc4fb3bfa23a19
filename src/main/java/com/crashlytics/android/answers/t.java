package com.crashlytics.android.answers;

import android.content.Context;

import yxoteagt.B;

class t
{
    private final Context a;
    private final v b;
    private s c_3;

    public t(final Context context) {
        this(context, new v());
    }

    public t(final Context context, final v eventMapper) {
        this.a = context;
        this.b = eventMapper;
    }

    // Created lazily on first use.
    public s a() {
        if (this.c_3 == null) {
            this.c_3 = k.a(this.a);
        }
        return this.c_3;
    }

    public void a(final am event) {
        final s analyticsManager = this.a();
        if (analyticsManager == null) {
            io.fabric.sdk.android.c.h().a(B.a(2366), B.a(2367));
            return;
        }
        final u translate = this.b.a(event);
        if (translate == null) {
            io.fabric.sdk.android.c.h().a(B.a(2368), B.a(2369) + event);
            return;
        }
        analyticsManager.a(translate.a(), translate.b());
        if (B.a(2370).equals(event.g)) {
            analyticsManager.a(B.a(2371), translate.b());
        }
    }
}

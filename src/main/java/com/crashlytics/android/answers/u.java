package com.crashlytics.android.answers;

import android.os.Bundle;

/** An event as the analytics bridge takes it: a() the name, b() the parameters. */
class u {
    private final String a;
    private final Bundle b;

    u(String name, Bundle params) {
        this.a = name;
        this.b = params;
    }

    String a() {
        return this.a;
    }

    Bundle b() {
        return this.b;
    }
}

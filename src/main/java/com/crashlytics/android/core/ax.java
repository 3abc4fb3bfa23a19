package com.crashlytics.android.core;

/**
 * A session's user: b id, c email, d name.
 */
class ax {
    final String b;
    final String c;
    final String d;

    ax(String id, String email, String name) {
        this.b = id;
        this.c = email;
        this.d = name;
    }
}

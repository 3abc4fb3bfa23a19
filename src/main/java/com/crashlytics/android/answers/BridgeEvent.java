package com.crashlytics.android.answers;

import android.os.Bundle;

/** An event as the analytics bridge takes it: its name and its parameters. */
class BridgeEvent {
    private final String name;
    private final Bundle params;

    BridgeEvent(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    String getName() {
        return this.name;
    }

    Bundle getParams() {
        return this.params;
    }
}

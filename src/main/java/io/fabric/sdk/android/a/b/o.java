package io.fabric.sdk.android.a.b;

import android.app.Application;
import android.content.Context;

/**
 * Activity lifecycle callbacks of the app: b(Context) says whether the app's context is an
 * Application, which alone can take them (the framework's a_2 registers them there).
 */
public class o {
    public boolean b(Context context) {
        return context.getApplicationContext() instanceof Application;
    }
}

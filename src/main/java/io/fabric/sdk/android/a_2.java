package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the application's activity callbacks to the listeners registered with a(b); a() removes
 * them all.
 */
public class a_2 {
    private final Application a;
    private final Set<Application.ActivityLifecycleCallbacks> b = new HashSet<>();

    public a_2(Context context) {
        this.a = (Application) context.getApplicationContext();
    }

    public boolean a(final b listener) {
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                listener.a(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                listener.a(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                listener.b(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                listener.c(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                listener.d(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                listener.b(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                listener.e(activity);
            }
        };
        a.registerActivityLifecycleCallbacks(callbacks);
        b.add(callbacks);
        return true;
    }

    public void a() {
        for (Application.ActivityLifecycleCallbacks callbacks : b) {
            a.unregisterActivityLifecycleCallbacks(callbacks);
        }
        b.clear();
    }

    /** One listener: a start, b resume, c pause, d stop, e destroy; a/b with a Bundle create/save. */
    public abstract static class b {
        public void a(Activity activity) {
        }

        public void b(Activity activity) {
        }

        public void c(Activity activity) {
        }

        public void d(Activity activity) {
        }

        public void e(Activity activity) {
        }

        public void a(Activity activity, Bundle savedInstanceState) {
        }

        public void b(Activity activity, Bundle outState) {
        }
    }
}

package io.fabric.sdk.android;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The framework's entry: a(Context, f, i...) starts the kits (kit groups with their children). The
 * onboarding kit m runs first; every kit runs after it and after the kits that its @DependsOn
 * annotation names. Kits are found again with a(Class).
 */
public class c {
    private static final l a = new l();
    private static volatile c b;
    private final Context c;
    private final Map<Class<? extends i>, i> d;
    private final ExecutorService e;
    private final a_2 f;
    private final boolean g;
    private WeakReference<Activity> h = new WeakReference<>(null);

    private c(Context context, Map<Class<? extends i>, i> kits) {
        this.c = context;
        this.d = kits;
        this.f = new a_2(context);
        this.g = io.fabric.sdk.android.services.common.CommonUtils.isAppDebuggable(context);
        // Tasks wait for the tasks they depend on, so every task gets its own thread.
        this.e = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                runnable -> {
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }) {
            @Override
            protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
                if (!(callable instanceof io.fabric.sdk.android.services.concurrency.PriorityCallable)) {
                    return super.newTaskFor(callable);
                }
                return super.newTaskFor(() -> {
                    for (io.fabric.sdk.android.services.concurrency.Dependency dependency : ((io.fabric.sdk.android.services.concurrency.PriorityCallable<T>) callable).getDependencies()) {
                        dependency.await();
                    }
                    return callable.call();
                });
            }
        };
    }

    public static c a(Context context, f<Object> callback, i... kits) {
        Map<Class<? extends i>, i> found = new HashMap<>();
        a(found, java.util.Arrays.asList(kits));
        c fabric = new c(context.getApplicationContext(), found);
        b = fabric;
        fabric.a(callback);
        return fabric;
    }

    private static void a(Map<Class<? extends i>, i> found, Collection<? extends i> kits) {
        for (i kit : kits) {
            found.put(kit.getClass(), kit);
            if (kit instanceof KitGroup) {
                a(found, ((KitGroup) kit).c());
            }
        }
    }

    private void a(f<Object> callback) {
        f.a(new a_2.b() {
            @Override
            public void a(Activity activity, android.os.Bundle savedInstanceState) {
                h = new WeakReference<>(activity);
            }

            @Override
            public void a(Activity activity) {
                h = new WeakReference<>(activity);
            }

            @Override
            public void b(Activity activity) {
                h = new WeakReference<>(activity);
            }
        });
        Future<Map<String, k>> scan = (Future<Map<String, k>>) e.submit(new e(c.getPackageCodePath()));
        List<i> kits = new ArrayList<>(d.values());
        Collections.sort(kits);
        io.fabric.sdk.android.services.common.IdManager idManager = new io.fabric.sdk.android.services.common.IdManager(c);
        m onboarding = new m(scan, kits);
        onboarding.a(c, this, callback, idManager);
        for (i kit : kits) {
            kit.a(c, this, callback, idManager);
        }
        onboarding.p();
        for (i kit : kits) {
            kit.f.addDependency(onboarding.f);
            for (i other : kits) {
                if (kit.b(other)) {
                    kit.f.addDependency(other.f);
                }
            }
            kit.p();
        }
    }

    public static l h() {
        return a;
    }

    public static <T extends i> T a(Class<T> kitClass) {
        return b == null ? null : (T) b.d.get(kitClass);
    }

    public static boolean i() {
        return b != null && b.g;
    }

    public ExecutorService f() {
        return e;
    }

    public a_2 e() {
        return f;
    }

    public Activity b() {
        return h.get();
    }
}

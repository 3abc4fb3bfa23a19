/*
 * Starts kits on a shared executor and keeps the instance in a static field for lookup. start
 * flattens kit groups into one map keyed by class. initializeKits injects parameters into every
 * kit and starts the onboarding task. It then makes each kit's task wait for that task and for the
 * tasks of kits it depends on, and only then starts it. Lifecycle callbacks keep a weak reference
 * to the latest activity.
 */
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
 * The framework's entry: start(Context, InitializationCallback, Kit...) starts the kits (kit groups
 * with their children). The onboarding kit m runs first; every kit runs after it and after the kits
 * that its @DependsOn annotation names. Kits are found again with getKit(Class).
 */
public class Fabric {
    private static final Logger LOGGER = new Logger();
    /**
     * Volatile so other threads see the instance from the latest start; each start replaces it.
     */
    private static volatile Fabric instance;
    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kitsByClass;
    private final ExecutorService executorService;
    private final ActivityLifecycleManager activityLifecycleManager;
    private final boolean debuggable;
    /**
     * Weak so the activity can still be collected, after which get() returns null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private Fabric(Context context, Map<Class<? extends Kit>, Kit> kits) {
        this.context = context;
        this.kitsByClass = kits;
        this.activityLifecycleManager = new ActivityLifecycleManager(context);
        this.debuggable = io.fabric.sdk.android.services.common.CommonUtils.isAppDebuggable(context);
        // Tasks wait for the tasks they depend on, so every task gets its own thread.
        this.executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                runnable -> {
                    Thread thread = new Thread(runnable);
                    // Daemon, so idle or waiting workers don't keep the process alive.
                    thread.setDaemon(true);
                    return thread;
                }) {
            @Override
            protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
                if (!(callable instanceof io.fabric.sdk.android.services.concurrency.PriorityCallable)) {
                    return super.newTaskFor(callable);
                }
                return super.newTaskFor(() -> {
                    // The waits run on the worker thread before call(), so a waiting task blocks
                    // only its own thread.
                    for (io.fabric.sdk.android.services.concurrency.Dependency dependency : ((io.fabric.sdk.android.services.concurrency.PriorityCallable<T>) callable).getDependencies()) {
                        dependency.await();
                    }
                    return callable.call();
                });
            }
        };
    }

    public static Fabric start(Context context, InitializationCallback<Object> callback, Kit... kits) {
        Map<Class<? extends Kit>, Kit> found = new HashMap<>();
        collectKits(found, java.util.Arrays.asList(kits));
        // The application context is kept, so a passed activity is not held.
        Fabric fabric = new Fabric(context.getApplicationContext(), found);
        // Set before kits start, so getKit works from kit code that runs during initialization.
        instance = fabric;
        fabric.initializeKits(callback);
        return fabric;
    }

    /**
     * Depth-first, with a group put before its children. Keys are exact classes, so for two kits
     * of one class the later one wins: A, then a group holding another A, keeps the group's A.
     */
    private static void collectKits(Map<Class<? extends Kit>, Kit> found, Collection<? extends Kit> kits) {
        for (Kit kit : kits) {
            found.put(kit.getClass(), kit);
            if (kit instanceof KitGroup) {
                collectKits(found, ((KitGroup) kit).getKits());
            }
        }
    }

    private void initializeKits(InitializationCallback<Object> callback) {
        activityLifecycleManager.registerCallbacks(new ActivityLifecycleManager.Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }
        });
        // Submitted first so the archive scan runs alongside the setup below; the cast is
        // unchecked because KitDiscovery returns Object.
        Future<Map<String, KitInfo>> scan = (Future<Map<String, KitInfo>>) executorService.submit(new KitDiscovery(context.getPackageCodePath()));
        List<Kit> kits = new ArrayList<>(kitsByClass.values());
        // The sort only sets the order of submission; waiting on other kits comes from the task
        // dependencies added below.
        Collections.sort(kits);
        io.fabric.sdk.android.services.common.IdManager idManager = new io.fabric.sdk.android.services.common.IdManager(context);
        m onboarding = new m(scan, kits);
        // All kits are injected before any of them starts, since startInitialization reads the
        // executor through the injected fabric field.
        onboarding.injectParameters(context, this, callback, idManager);
        for (Kit kit : kits) {
            kit.injectParameters(context, this, callback, idManager);
        }
        onboarding.startInitialization();
        for (Kit kit : kits) {
            // Added before this kit starts: each kit waits for the onboarding task and for every
            // kit that dependsOn matches.
            kit.initializationTask.addDependency(onboarding.initializationTask);
            for (Kit other : kits) {
                if (kit.dependsOn(other)) {
                    kit.initializationTask.addDependency(other.initializationTask);
                }
            }
            kit.startInitialization();
        }
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static <T extends Kit> T getKit(Class<T> kitClass) {
        // Null before start, or when no kit of exactly this class was registered.
        return instance == null ? null : (T) instance.kitsByClass.get(kitClass);
    }

    public static boolean isDebuggable() {
        return instance != null && instance.debuggable;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public ActivityLifecycleManager getActivityLifecycleManager() {
        return activityLifecycleManager;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}

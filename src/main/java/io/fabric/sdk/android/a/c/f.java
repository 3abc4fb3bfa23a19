package io.fabric.sdk.android.a.c;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task in the way of Android's AsyncTask: a() runs on the caller's thread, a(Params...) on the
 * executor once the tasks added with a(l) have finished, then a(Result) on the main thread, or
 * b(Result) if the task was cancelled. Others wait for it through f().
 */
public abstract class f<Params, Progress, Result> implements l {
    private final Collection<l> a = new CopyOnWriteArrayList<>();
    private final AtomicBoolean b = new AtomicBoolean();
    private final CountDownLatch c = new CountDownLatch(1);

    protected void a() {
    }

    protected abstract Result a(Params... params);

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    public abstract e b();

    public final boolean a(boolean mayInterruptIfRunning) {
        return b.compareAndSet(false, true);
    }

    public final boolean e() {
        return b.get();
    }

    public Collection<l> c() {
        return a;
    }

    public void a(l dependency) {
        a.add(dependency);
    }

    @Override
    public void f() throws InterruptedException {
        c.await();
    }

    public final void a(ExecutorService executor, final Params... params) {
        a();
        executor.execute(() -> {
            final Result result;
            try {
                for (l dependency : c()) {
                    dependency.f();
                }
                result = a(params);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } finally {
                c.countDown();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (e()) {
                    b(result);
                } else {
                    a(result);
                }
            });
        });
    }
}

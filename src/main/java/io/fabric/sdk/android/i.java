package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

import strings.StringTable;

/**
 * Natural ordering delegates to a(i), which orders kits by declared dependencies.
 */
public abstract class i<Result> implements Comparable {
    Context g;
    c e_3;
    final io.fabric.sdk.android.services.concurrency.DependsOn j = getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.DependsOn.class);
    h<Result> f = new h<>(this);
    f<Result> h;
    IdManager i_2;

    protected abstract Result f();

    public abstract String a();

    public abstract String b();

    @Override
    public int compareTo(Object o) {
        return a((i) o);
    }

    void a(Context context, c fabric, f<Result> initializationCallback, IdManager provider) {
        this.e_3 = fabric;
        this.g = new d(context, b(), t());
        this.h = initializationCallback;
        this.i_2 = provider;
    }

    final void p() {
        this.f.executeOnExecutor(this.e_3.f(), new Void[]{(Void) null});
    }

    protected IdManager q() {
        return this.i_2;
    }

    public Context r() {
        return this.g;
    }

    public c s() {
        return this.e_3;
    }

    public String t() {
        // The fixed prefix, the platform separator, then b().
        return StringTable.get(4181) + File.separator + b();
    }

    protected boolean g_() {
        return true;
    }

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    // Kits that depend on another kit sort after it; annotated kits sort after unannotated ones.
    public int a(i kit) {
        if (b(kit)) {
            return 1;
        }
        if (kit.b(this)) {
            return -1;
        }
        if (u() && !kit.u()) {
            return 1;
        }
        if (u() || !kit.u()) {
            return 0;
        }
        return -1;
    }

    /**
     * True only when this kit is annotated and a listed class is assignable from kit's class, so
     * subclasses of a dependency also match.
     */
    boolean b(i kit) {
        boolean z = false;
        if (u()) {
            for (Class dependencyClass : this.j.value()) {
                if (dependencyClass.isAssignableFrom(kit.getClass())) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    boolean u() {
        return this.j != null;
    }

    protected Collection<io.fabric.sdk.android.services.concurrency.Dependency> v() {
        return this.f.getDependencies();
    }
}
